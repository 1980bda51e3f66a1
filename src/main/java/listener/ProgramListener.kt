/*
 * Receives the programme index and the four now/next strings through one setter each, so each can
 * change on its own.
 */
package listener

/** Receives the EPG now/next values PlayerViewModel shows. */
interface ProgramListener {
    fun setProgramIndex(index: Int)
    fun setCurrentProgramName(programName: String)
    fun setNextProgramTime(programTime: String)
    fun setNextProgramName(programName: String)
    fun setCurrentProgramTime(programTime: String)
}
