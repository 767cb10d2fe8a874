/*
 * JNI for PinPadProviderImpl.registerCallback / unregisterCallback: keeps a global reference to
 * the pin input listener it is given, and releases it.
 */
#include <jni.h>

static jobject listener;

JNIEXPORT void JNICALL
Java_com_landicorp_impl_PinPadProviderImpl_registerCallback(JNIEnv *env, jclass cls, jobject l)
{
	(void) cls;
	if (listener != NULL)
		(*env)->DeleteGlobalRef(env, listener);
	listener = l != NULL ? (*env)->NewGlobalRef(env, l) : NULL;
}

JNIEXPORT void JNICALL
Java_com_landicorp_impl_PinPadProviderImpl_unregisterCallback(JNIEnv *env, jclass cls)
{
	(void) cls;
	if (listener != NULL) {
		(*env)->DeleteGlobalRef(env, listener);
		listener = NULL;
	}
}
