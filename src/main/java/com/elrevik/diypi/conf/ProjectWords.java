package com.elrevik.diypi.conf;

/**
 * 公用且不易修改的字符串
 */
public class ProjectWords {

    /**
     * EPG缓存文件日期格式化
     */
    public static final String EPG_DATE_FORMAT = "yyyy-MM-dd";

}
