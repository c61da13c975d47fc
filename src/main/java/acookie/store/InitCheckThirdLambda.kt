/*
 * Gives a missing token type 2, a token without login type 1 and a logged-in user type 0, then
 * sends that request to the interactor.
 */
package acookie.store

internal class InitCheckThirdLambda(
    private val capture: InitCheckThirdCapture
) {
    operator fun invoke() {
        val accessToken = capture.interactor.loginAccessToken.getAccessToken(capture.context)
        val isLoggedIn = capture.interactor.loginAccessToken.isLoggedIn(capture.context)

        val type = when {
            accessToken.isNullOrEmpty() -> 2
            !isLoggedIn -> 1
            else -> 0
        }

        capture.interactor.handleRequest(RequestQueueElement(capture.context, type, 1))
    }
}
