/*
 * Stand-in for the engine's shared C++ runtime (libgnustl_shared), which FatApp and Gateway load
 * before libFatApp. The engine stand-in needs nothing of it, so it is empty.
 */
