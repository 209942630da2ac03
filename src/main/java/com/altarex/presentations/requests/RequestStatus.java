/*
 * States a PostRequest can report to callers through getRequestStatus.
 */
package com.altarex.presentations.requests;

enum RequestStatus {

    IDLE,
    PROCESSING,
    NOT_INITIALIZED,
    FAILED_OR_EMPTY,
    SUCCESS
}
