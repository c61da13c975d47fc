/*
 * Works out a request type from the access token and login flag. An empty or null token gives 2,
 * not logged in gives 1, and otherwise 0, and the interactor handles the request.
 */
package acookie.store

internal class InitCheckSecondLambda(
    private val capture: InitCheckSecondCapture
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
