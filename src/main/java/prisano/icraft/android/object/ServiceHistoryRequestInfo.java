package prisano.icraft.android.object;

/**
 * A service history request; IntroActivity declares a field of this type.
 */
public class ServiceHistoryRequestInfo {
}
