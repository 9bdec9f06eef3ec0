/*
 * Picks an ArgCreator by message type: 2 gets audio arguments, 1 picture arguments, and every
 * other value the base creator.
 */
package unnamed;

import com.alibaba.mobileim.channel.upload.args.ArgCreator;

public class ArgCreatorFactory {

	public static ArgCreator create(Integer msgType){
		ArgCreator creator = null;
		if(msgType.intValue() == 2){
			creator = new AudioArgCreator();
		}else if(msgType.intValue() == 1){
			creator = new PicArgCreator();
		}else {// 其他类型使用默认参数
			creator = new BaseArgCreator();
		}
		return creator;
	}
}
