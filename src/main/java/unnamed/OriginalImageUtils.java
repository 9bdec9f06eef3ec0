/*
 * Finds locally available files for chat image messages and manages hasOriginal tag files in
 * IMConstants.rootPath, which mark an original image as already handled. A lookup returns the
 * string itself when it is an existing file. For http URLs it then tries a cached file named after
 * the URL's file name, and then a tag file named after its base name. createOriginalTag writes the
 * tag, and shouldShowOriginal returns false once a tag or local file exists, so the
 * download-original option stays hidden.
 */
package unnamed;

import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.utility.IMConstants;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;

import java.io.File;

/**
 * OriginalImageUtils
 */
public class OriginalImageUtils extends OriginalImageRelatedBasicProcesser {
    private  static String logTag = "OriginalImageRelatedProcesser";
    /**
     * 查询本地已存在的原图或其tag文件路径，不存在则返回null
     */
    public static String getOriginalImagePath(YWImageMessageBody messageImageContent){
        String result = null;
        String originalUrl = messageImageContent.getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE);
        // A null original URL, or unmounted external storage, returns null before any file is
        // checked.
        if(originalUrl!=null){
            if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                return null;//无sdcard
            }
        }else{
            return null;//若内容为空直接返回
        }
        String name = FileUtil.getFileName(originalUrl);
        String tagName = FileUtil.getBaseFileName(originalUrl) 
                + "hasOriginal";//tag文件名
        File localFile = new File(originalUrl);
        if (localFile!=null && localFile.exists() && localFile.isFile()) {//缓存文件需要要存在且文件
            return originalUrl;
        }
        // A non-http string that is not an existing file has no cache entry under rootPath, so
        // null is returned.
        if(!originalUrl.startsWith("http")){//非网络地址且本地不存在
            return null;
        }
        File file = new File(IMConstants.rootPath, name);
        if (file != null && file.exists() && file.isFile()) {
            result = file.getAbsolutePath();
        } else {
            // When only the tag exists its path is returned, so a non-null result can be the tag
            // marker rather than an image file.
            File tag = new File(IMConstants.rootPath, tagName);
            if(tag ==null || !tag.exists() ||!tag.isFile()){//没有原图也没有tag
                return null;
            }else{
                //有tag文件返回非空值
                return tag.getAbsolutePath();
            }
        }
        return result;
    }
    /**
     * 查询url对应的本地缓存文件路径，不存在则返回null
     */
    public static String getCachedImagePath(String url) {
        String result = null;

        if (TextUtils.isEmpty(url)){
            return null;
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String name = FileUtil.getFileName(url);
            // Unlike getOriginalImagePath, the tag name here is the bare base file name without
            // the hasOriginal suffix; with storage unmounted the result stays null.
            String tagName = FileUtil.getBaseFileName(url);
            File localFile = new File(url);
            if (localFile!=null && localFile.exists() && localFile.isFile()) {//缓存文件需要要存在且文件
                return url;
            }
            if(!url.startsWith("http")){//非网络地址且本地不存在
                return null;
            }
            File file = new File(IMConstants.rootPath, name);
            if (file != null && file.exists() && file.isFile()) {
                result = file.getAbsolutePath();
            } else {
                File tag = new File(IMConstants.rootPath, tagName);
                if(tag ==null || !tag.exists() ||!tag.isFile()){
                    return null;
                }else{
                    return tag.getAbsolutePath();
                }
            }
        }
        return result;
    }
    
    /**
     * 创建原图的tag文件
     */
    public static void createOriginalTag(String messageContent){
        // Same tag name that getOriginalImagePath looks for. Its one-byte content only makes it a
        // file, and an existing tag is left unchanged.
        String tagName = FileUtil.getBaseFileName(messageContent)+"hasOriginal";//tag文件名
        File tag = new File(IMConstants.rootPath, tagName);
        if(!tag.exists()){
            if(IMChannel.a_3){
                Logger.d(logTag + "@OriginalPic", "生成了TAG文件（tag不显示下载原图）,URL : " + messageContent + " , 文件名: "+tagName);
            }
            FileUtils.saveFile(IMConstants.rootPath,tagName,"a".getBytes());
        }else{
            if(IMChannel.a_3){
                Logger.d(logTag + "@OriginalPic", "TAG文件已存在（tag不显示下载原图）,URL : " + messageContent + " , 文件名: "+tagName);
            }
        }
    }
    /**
     * 是否需要显示下载原图按钮（略缩图情况）
     */
    public static boolean shouldShowOriginal(String tagSource,String showResolutionImageContent){
        String tagName = tagSource+"hasOriginal";//tag文件名
        if(tagName==null || showResolutionImageContent == null){
            return false;
        }
        File tag = new File(IMConstants.rootPath, tagName);
        File localFile = new File(showResolutionImageContent);
        boolean existLocalCache = false;
        // Either the tag, checked with exists only, or an existing file at
        // showResolutionImageContent counts as local cache. The result is true only when the
        // inherited isURLAndMeansWantToShowOriginal check passes and no such cache exists.
        if (tag.exists() || (localFile!=null && localFile.exists() && localFile.isFile())) {
            existLocalCache = true;
        }
        boolean result = isURLAndMeansWantToShowOriginal(showResolutionImageContent) && !existLocalCache;
        return result;
    }
}
