// Stand-in for DataFixerUpper's DataFixer: the game's data upgrader, passed along only.
package com.mojang.datafixers;

public interface DataFixer {
}
