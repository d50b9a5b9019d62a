/*
 * Lists the three reasons a report can give.
 */
package com.daldato.shared.services

enum class ReportReason { SPAM, ABUSE, IMPERSONATION }
