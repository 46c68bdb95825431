package org.taldevex;

/**
 * 广告加载完成后回调接口
 */
public interface AdCallback {
    //连接成功
    void connectSucess();

    //连接失败
    void connectFail();

    //vpn启动成功
    void vpnStartSucess();

    //vpn权限未授予
    void vpnPermissionNotGranted();

    //断开连接
    void disconnect();

    //视频播放成功
    void onVideoSuccess();

    //视频播放跳过
    void onVideoSkip();

    //支付成功
    void onPaySuccess();

    //广告关闭
    void onClose();
}
