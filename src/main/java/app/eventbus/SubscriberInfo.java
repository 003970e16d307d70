/*
 * Exposes a subscriber class, its subscriber methods and a further SubscriberInfo returned by
 * getSuperSubscriberInfo.
 */
package app.eventbus;

import org.greenrobot.eventbus.SubscriberMethod;

public interface SubscriberInfo {
    Class<?> getSubscriberClass();
    SubscriberMethod[] getSubscriberMethods();
    SubscriberInfo getSuperSubscriberInfo();
}
