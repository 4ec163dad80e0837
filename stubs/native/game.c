/* Stand-in for the game's C++ side (cocos2d-x native code): placeholder until the game issue. */
