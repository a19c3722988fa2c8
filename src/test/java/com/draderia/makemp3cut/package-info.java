/** Views are measured and drawn as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.draderia.makemp3cut;

import org.robolectric.annotation.GraphicsMode;
