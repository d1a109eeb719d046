// Stand-in for ShareSDK's QZone platform: shares go through the QQ app, com.tencent.mobileqq.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    public QZone() {
        super("com.tencent.mobileqq");
    }
}
