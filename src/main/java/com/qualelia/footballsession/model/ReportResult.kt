/*
 * A two-field holder that Gson fills from the server's report result.
 */
package com.qualelia.footballsession.model

/**
 * The server's "report_result": report_link is a path for ApiClient.buildUrl.
 */
class ReportResult {
    var uuid: String? = null
    var report_link: String? = null
}
