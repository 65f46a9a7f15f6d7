/*
 * Serves as a precomputed EventBus subscriber index: the static block registers, for each
 * subscribing class, the handler method names, event types and delivery options, and
 * getSubscriberInfo looks them up by class. Every entry lives in one static HashMap filled when
 * the class loads, so all instances of the index share the same data. Each entry passes true as
 * the flag that tells EventBus to also check the subscriber's superclass.
 */
package app.config;

import com.solrotra.commonlibrary.domain.LoginMessageEvent;
import com.solrotra.commonlibrary.domain.MessageEvent;
import com.solrotra.glhtcs.AppBaseActivity;
import com.solrotra.glhtcs.MainActivity;
import com.solrotra.glhtcs.home.HomeFragment;
import com.solrotra.glhtcs.liuyan.LiuyanFragment;
import com.solrotra.glhtcs.login.login.LoginActivity;
import com.solrotra.glhtcs.my.MyFragment;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

import org.greenrobot.eventbus.ThreadMode;

public class SubscriberIndex implements SubscriberInfoIndex {
    /**
     * Static and shared by every instance; register is public, so later calls can add entries or
     * replace existing ones.
     */
    public final static Map<Class<?>, SubscriberInfo> subscribers = new HashMap<>();

    public static void register(SubscriberInfo info) {
        // Keyed by getSubscriberClass(); registering the same key twice keeps only the last entry.
        subscribers.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> clazz) {
        // Returns null for a class that was never registered.
        return subscribers.get(clazz);
    }
    static {
        // Handler names are resolved by reflection on LoginActivity, each with its event type as
        // the only parameter, so renaming a handler means updating its string here.
        register(new SimpleSubscriberInfo(
                LoginActivity.class,
                true,
                new SubscriberMethodInfo[]{
                        new SubscriberMethodInfo("loginEvent", LoginMessageEvent.class, ThreadMode.MAIN),
                        new SubscriberMethodInfo("event", MessageEvent.class, ThreadMode.MAIN)
                }
        ));
        register(new SimpleSubscriberInfo(
                MyFragment.class,
                true,
                new SubscriberMethodInfo[]{
                        new SubscriberMethodInfo("event", MessageEvent.class, ThreadMode.MAIN)
                }
        ));
        // No thread mode is given, so EventBus's default POSTING applies and the handler runs on
        // the thread that posted the event.
        register(new SimpleSubscriberInfo(
                AppBaseActivity.class,
                true,
                new SubscriberMethodInfo[]{
                        new SubscriberMethodInfo("handlerEvent", MessageEvent.class)
                }
        ));
        register(new SimpleSubscriberInfo(
                HomeFragment.class,
                true,
                new SubscriberMethodInfo[]{
                        new SubscriberMethodInfo("event", MessageEvent.class, ThreadMode.MAIN)
                }
        ));
        register(new SimpleSubscriberInfo(
                LiuyanFragment.class,
                true,
                new SubscriberMethodInfo[]{
                        new SubscriberMethodInfo("event", MessageEvent.class, ThreadMode.MAIN)
                }
        ));
        // Priority 100 and sticky true: this handler gets MessageEvent before lower-priority
        // subscribers in the same thread mode, and receives the last sticky MessageEvent as soon
        // as MainActivity registers.
        register(new SimpleSubscriberInfo(
                MainActivity.class,
                true,
                new SubscriberMethodInfo[]{
                        new SubscriberMethodInfo("event", MessageEvent.class, ThreadMode.MAIN,100,true)
                }
        ));
    }
}
