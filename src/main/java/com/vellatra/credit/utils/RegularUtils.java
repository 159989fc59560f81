package com.vellatra.credit.utils;

public class RegularUtils {
    // 15 位身份证: 地区 6 位, 出生 yyMMdd, 顺序码 3 位
    public static boolean isIDCard15(String idCard) {
        return idCard.matches("[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}");
    }

    // 18 位身份证: 地区 6 位, 出生 yyyyMMdd, 顺序码 3 位, 校验位数字或 X
    public static boolean isIDCard18(String idCard) {
        return idCard.matches("[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]");
    }
}
