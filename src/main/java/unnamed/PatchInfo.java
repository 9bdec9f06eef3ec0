package unnamed;

/**
 * 从后台拉取的该类数据封装类，不要随意变动值属性，否则json数据需要作对应变化。
 */
public class PatchInfo {
    /**
     * 返回码， <br/>
     * 0 表示没有热补丁包版本升级需要, <br/>
     * 1 表示有新的热补丁包升级, <br/>
     * 2 表示需要回滚,即禁止使用所有热补丁包. <br/>
     */
    public int    retCode;
    /**
     * 待下载文件的地址,当且仅当retCode为1时，才有效。
     */
    public String url;
    /**
     * 用于校验下载的热补丁包是否出错,当且仅当retCode为1时，才有效
     */
    public String md5;
    /**
     * 热补丁包的升级版本
     */
    public int    patchVersion;
}
