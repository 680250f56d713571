/* Stand-in for FMOD's native audio library (libfmod), which is not part of this source and is not
 * served by any registry. The game only loads it; the engine stand-in (ror2.c) takes the FMOD calls. */
#include <jni.h>
