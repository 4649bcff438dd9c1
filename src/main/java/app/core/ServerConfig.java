/*
 * Chooses the live and test server base URLs from appPackage in a static initializer, then builds
 * the activity endpoint URLs from the live base. With appPackage as set here, the first branch is
 * the one taken.
 */
package app.core;

public class ServerConfig {

    /**
     * 线上地址
     */
    public static String serverUrl = "";
    /**
     * 测试地址
     */
    public static String testServerUrl = "";

    public static String appPackage = "com.game.trmoney";


    static {
        // Runs after the field initializers above it, so appPackage already holds its value; an
        // unrecognized package leaves both URLs empty. The endpoint constants below are built
        // after this block in textual order, so they include the chosen base, and reassigning
        // serverUrl later does not update them.
        if (StringUtils.isEqual(ServerConfig.appPackage, "com.game.trmoney")) {
            /**
             * 线上地址
             */
            ServerConfig.serverUrl = "https://game.app-one.example/";
            /**
             * 测试地址
             */
            ServerConfig.testServerUrl = "http://game-test.app-one.example/";

        } else if (StringUtils.isEqual(ServerConfig.appPackage, "com.game.qcmoney")) {
            /**
             * 线上地址
             */
            ServerConfig.serverUrl = "https://game.app-two.example/";
            /**
             * 测试地址
             */
            ServerConfig.testServerUrl = "http://game-test.app-two.example/";

        }
    }

    /**
     * 保存奖励接口
     */
    public static final String rewardSaveUrl =  ServerConfig.serverUrl + "activity/game_activity_save_reward";


    /**
     * 用户活动统计接口
     */
    public static final String userStatUrl =  ServerConfig.serverUrl + "activity/game_activity_user_stat";

    /**
     * 视频活动接口
     */
    public static final String videoUrl =  ServerConfig.serverUrl + "activity/game_activity_video";



}
