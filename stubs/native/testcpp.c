/* Stand-in for the cocos2d-x engine's native library "testcpp" that the hall activity loads:
 * it holds no code, so System.loadLibrary("testcpp") succeeds on this host. */
