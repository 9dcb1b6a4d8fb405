package network

sealed class ApiResult {
    class Success(val value: Any?) : ApiResult()
}

/** A failed call: the HTTP status when the server answered, else 0. */
class ApiError(val message: String, val code: Int = 0) : ApiResult()
