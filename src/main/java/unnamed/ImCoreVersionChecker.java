/*
 * When SysUtil.isDebug() is true, throws an Error if the requested version differs from the fixed
 * CORE_VERSION; otherwise it does nothing.
 */
package unnamed;

import com.alibaba.wxlib.util.SysUtil;

/**
 * Core更新版本工具
 * 
 */
final public class ImCoreVersionChecker {
	
	private static final String CORE_VERSION = "1.9.7";

	/**检查Core版本*/
	public static final void checkVersion(String targetVersion){
		if(SysUtil.isDebug()){			
			if(!CORE_VERSION.equals(targetVersion)){
				throw new Error("错误提示: IMCore.jar 版本不匹配,当前版本为:1.9.7, 请获取目标版本:"+targetVersion);
			}
		}
	}

}
