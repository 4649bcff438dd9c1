/*
 * Lets WebJsBridge forward the game's requests to start or stop user-info updates.
 */
package app.core;

public interface UserInfoListener {
    public void registerUserInfoListener();
    public void unRegisterUserInfoListener();
}
