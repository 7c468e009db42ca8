package module.common.core.listener;

/**
 * Hears an ad shown into a container, and its close.
 */
public interface AdListener {
    void onAdShow();

    void onAdClose();
}
