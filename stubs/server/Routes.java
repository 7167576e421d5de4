/* Part of the backend stand-in (see BackendServer): the route table. */
package server;

/**
 * Every path the stand-in serves, with its handler as "Class.method" in this package: a static
 * method taking a {@link Call} (HTTP) or a {@link WebSocket} (ws:// paths). Paths are those of
 * AppConfig's URL getters (see /tmp/w/url-paths.txt). Adding a route is one line here; each area
 * keeps its handlers in its own file.
 */
final class Routes {

	static final String[][] ROUTES = {
			// start-up (IntroActivity, MainActivity)
			{"/app/start", "StartHandlers.startConfig"},
			{"/app/version", "StartHandlers.version"},
			{"/credit/appStart.go", "StartHandlers.appStart"},
			{"/app/push-bind", "StartHandlers.pushBind"},
			{"/apply/fields", "StartHandlers.applyFields"},
			{"/files/image", "StartHandlers.image"},
			{"/files/upload", "StartHandlers.upload"},
			// home tab (FragmentMain)
			{"/home/index", "HomeHandlers.home"},
			// account (LoginActivity, VerificationCodeActivity, PhoneNumberActivity, ProfileActivity, user centres)
			{"/user/login", "UserHandlers.login"},
			{"/user/register-sms", "UserHandlers.registerSms"},
			{"/user/register", "UserHandlers.register"},
			{"/user/reset-password", "UserHandlers.resetPassword"},
			{"/user/modify", "UserHandlers.modifyPassword"},
			{"/user/nickname", "UserHandlers.nickname"},
			{"/user/account", "UserHandlers.account"},
			{"/user/uploadIcon.go", "UserHandlers.uploadAvatar"},
			{"/user/data-merge", "UserHandlers.dataMerge"},
			{"/zx/logout", "UserHandlers.zxLogout"},
			{"/ws/message-count", "UserHandlers.messageCount"},
	};

	private Routes() {
	}
}
