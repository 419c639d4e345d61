package com.quanetia.android.shellutils.domain

class ShellCommandResult {
    /**
     * Int.MIN_VALUE means no exit code has been set, so finishedOk stays false.
     */
    var exitCode: Int = Int.MIN_VALUE
    var output: String = ""
    var errorOutput: String = ""

    /**
     * `true` if the exit code is 0 or `false` otherwise.
     */
    fun finishedOk(): Boolean = exitCode == 0

    override fun toString(): String =
        "Exit code: $exitCode\nOutput:\n$output\nError output:\n$errorOutput"
}
