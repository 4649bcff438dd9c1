package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdBindersTest {

    /**
     * Calls in arrival order. An in-process binder call runs onTransact directly, so stubs append
     * on the test thread.
     */
    private final List<String> got = new ArrayList<>();

    /** A plugin's ad calls cross IHostADServer's proxy and stub with their listener binder. */
    @Test
    public void hostAdServerAcrossParcels() throws Exception {
        // An empty stub is enough, since only its identity after crossing a parcel is checked.
        PluginAdListener listener = new PluginAdListener.Stub() { };
        IHostADServer host = new IHostADServer.Stub() {
            @Override public void reportStart(String s, String t, PluginAdListener l, long v) { got.add("reportStart " + t + " " + v); }
            @Override public void reportMessage(String s, String t, PluginAdListener l, String m) { got.add("reportMessage " + m); }
            @Override public boolean isAdAllowed(String s, String t, PluginAdListener l, int v) { return v > 0; }
            @Override public void setAdMode(String s, String t, PluginAdListener l, int v) { got.add("setAdMode " + v); }
            @Override public void setAdTimeout(String s, String t, PluginAdListener l, long v) { got.add("setAdTimeout " + v); }
            @Override public boolean isAdEnabled(String s, String t, PluginAdListener l, long v) { return false; }
            // The proxy writes the listener as a binder, and the stub reads it back as the same
            // local object, hence assertSame.
            @Override public void startAd(String s, String t, PluginAdListener l, long v) { assertSame(listener, l); got.add("startAd " + s + " " + v); }
            @Override public void stopAd(String s, String t, PluginAdListener l, long v) { got.add("stopAd " + v); }
            @Override public boolean isAdReady(String s, String t, PluginAdListener l, long v) { return v == 7; }
        };
        // Wrapping the binder in Proxy directly forces every call through parcels. asInterface
        // would return the stub itself and skip them.
        IHostADServer plugin = new IHostADServer.Stub.Proxy(host.asBinder());
        // The return value crosses back too: 7 makes isAdReady true, so the long arrived intact.
        assertTrue(plugin.isAdReady("game", "reward", listener, 7));
        plugin.startAd("game", "reward", listener, 7);
        // A null listener must cross as well; reportMessage records only the message.
        plugin.reportMessage("game", "reward", null, "rewarded");
        // isAdReady records nothing, so only the two void calls appear, in call order.
        assertEquals("[startAd game 7, reportMessage rewarded]", got.toString());
    }

    /** RewardAdBridge relays each ad event to the plugin's RemoteCallback through its binder. */
    @Test
    public void rewardRelayedToRemoteCallback() {
        RemoteCallback.Stub plugin = new RemoteCallback.Stub() {
            @Override public void onRewardedVideoAdLoadSuccess(long id) { got.add("loadSuccess " + id); }
            @Override public void onRewardedVideoAdLoadFailed(long id) { got.add("loadFailed " + id); }
            @Override public void onRewardedVideoAdOpened(long id) { got.add("opened " + id); }
            @Override public void onRewardedVideoAdClosed(long id) { got.add("closed " + id); }
            @Override public void onRewardedVideoShowSucceeded(long id) { got.add("shown " + id); }
            @Override public void onRewardedVideoAdShowFailed(long id) { got.add("showFailed " + id); }
            @Override public void onRewardedVideoAdClicked(long id) { got.add("clicked " + id); }
            @Override public void onInterstitialAdReady(long id) { got.add("iReady " + id); }
            @Override public void onInterstitialAdLoadFailed(long id) { got.add("iLoadFailed " + id); }
            @Override public void onInterstitialAdOpened(long id) { got.add("iOpened " + id); }
            @Override public void onInterstitialAdClosed(long id) { got.add("iClosed " + id); }
            @Override public void onInterstitialAdShowSucceeded(long id) { got.add("iShown " + id); }
            @Override public void onInterstitialAdShowFailed(long id) { got.add("iShowFailed " + id); }
            @Override public void onInterstitialAdClicked(long id) { got.add("iClicked " + id); }
        };
        // The bridge gets only the proxy, so each event is marshalled to the plugin stub. Nulls
        // for the first two arguments are enough for these events.
        RewardAdBridge bridge = new RewardAdBridge(null, null, new RemoteCallback.Stub.Proxy(plugin));
        bridge.onRewardedVideoAdLoadSuccess(1);
        bridge.onRewardedVideoAdClosed(2);
        bridge.onInterstitialAdClicked(3);
        // Each distinct id shows the event reached the matching method with its argument.
        assertEquals("[loadSuccess 1, closed 2, iClicked 3]", got.toString());
    }
}
