/*
 * Turns login state into a request type and passes it to the interactor. The type is 2 with no
 * access token, 1 with a token but not logged in, and 0 otherwise.
 */
package acookie.store

internal class InitCheckLambda(
    private val capture: InitCheckCapture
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
