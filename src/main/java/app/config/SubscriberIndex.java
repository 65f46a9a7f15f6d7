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

import m.b.a.s.b_2;
import m.b.a.s.c_2;
import m.b.a.s.d_2;
import m.b.a.s.e_2;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Subscriber data for event classes registered ahead of time in a static map keyed by class.
 */
public class SubscriberIndex implements d_2 {
    public final static Map<Class<?>, c_2> subscribers = new HashMap<>();

    public static void register(c_2 info) {
        // Keyed by what d() returns; registering the same key twice keeps only the last entry.
        subscribers.put(info.d(), info);
    }

    @Override
    public c_2 a(Class<?> clazz) {
        // An unregistered class returns null.
        c_2 info = subscribers.get(clazz);
        if (info != null) {
            return info;
        }
        else {
            return null;
        }
    }
    static {
        // LoginActivity registers two handlers with thread mode MAIN, one per event type.
        register(new b_2(
                LoginActivity.class,
                true,
                new e_2[]{
                        new e_2("loginEvent", LoginMessageEvent.class, ThreadMode.MAIN),
                        new e_2("event", MessageEvent.class, ThreadMode.MAIN)
                }
        ));
        register(new b_2(
                MyFragment.class,
                true,
                new e_2[]{
                        new e_2("event", MessageEvent.class, ThreadMode.MAIN)
                }
        ));
        // AppBaseActivity's handler gives no thread mode, unlike the others, which all use MAIN.
        register(new b_2(
                AppBaseActivity.class,
                true,
                new e_2[]{
                        new e_2("handlerEvent", MessageEvent.class)
                }
        ));
        register(new b_2(
                HomeFragment.class,
                true,
                new e_2[]{
                        new e_2("event", MessageEvent.class, ThreadMode.MAIN)
                }
        ));
        register(new b_2(
                LiuyanFragment.class,
                true,
                new e_2[]{
                        new e_2("event", MessageEvent.class, ThreadMode.MAIN)
                }
        ));
        // MainActivity's entry is the only one passing the two extra arguments 100 and true.
        register(new b_2(
                MainActivity.class,
                true,
                new e_2[]{
                        new e_2("event", MessageEvent.class, ThreadMode.MAIN,100,true)
                }
        ));
    }
}
