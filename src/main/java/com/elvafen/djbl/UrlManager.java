/*
 * Builds GET URLs for the favorites and history API by appending query parameters to the index.php
 * path on one fixed host. The ids and the type are concatenated exactly as given. Each method only
 * builds a string and sends no request itself.
 */
package com.elvafen.djbl;

public class UrlManager
{
    private String host = "http://203.0.113.10:56199/";

    /**
     * 获取视频收藏状态
     */
    public String getCollectedStateUrl(String uId,String sourceId)
    {
        // For example, uId "7" and sourceId "42" give host +
        // "index.php?m=Home&c=DuduApi&a=isCollect&uid=7&source_id=42".
        return  host + "index.php?m=Home&c=DuduApi&a=isCollect&uid="+uId+"&source_id="+sourceId;
    }

    /**
     * 根据类型添加收藏状态到web
     * @param type 类型，1历史，2收藏
     */
    public String addCollectedStateUrl(String uId, String sourceId, int type)
    {
        return  host + "index.php?m=Home&c=DuduApi&a=upWatchCollectLog&type="+type+"&uid="+uId+"&source_id="+sourceId;
    }

    /**
     * 根据类型取消收藏状态到web，和添加类似
     * @param type 类型，1历史，2收藏
     */
    public String cancelCollectedStateUrl(String uId, String sourceId, int type)
    {
        return  host + "index.php?m=Home&c=DuduApi&a=delWatchCollectLog&type="+type+"&uid="+uId+"&source_id="+sourceId;
    }
}
