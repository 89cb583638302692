package com.talrito.zhiweibao.utils.MyUtils;

import java.text.DecimalFormat;

public final class NumberUtils {
    private static NumberUtils numberUtils = null;
    public static NumberUtils getInstance(){
        if(numberUtils ==null)numberUtils = new NumberUtils();
        return numberUtils;
    }
    private NumberUtils(){}

    /**
     * double 转字符串  构建double 的数字格式进行截取
     *
     * @param value  数字
     * @param format 格式  0为占位,不满则补  # 为占位,不满不补
     *               例(13.0052)
     *               new #.## "13.01".
     *               new #.#  "13"
     *               new 00.00  "13.01"
     * @return 格式化后的字符串
     */
    public String doubleFormat(double value, String format) {
        DecimalFormat df = new DecimalFormat(format);
        return df.format(value);
    }


    public double centerNumber(double d1, double d2) {
        return (d1 + d2) / 2;
    }

    public float centerNumber(float d1, float d2) {
        return (d1 + d2) / 2;
    }

}
