package auth.flow2

import app.auth.VkErrorMapper

/**
 * An auth error as the screens show it: the mapped error of VkErrorMapper.
 */
typealias AuthError = VkErrorMapper.VkError
