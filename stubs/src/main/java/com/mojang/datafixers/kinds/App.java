// Stand-in for DataFixerUpper's App marker type.
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
