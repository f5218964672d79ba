/*
 * Stand-in for the host machine's native MyPC screen server library (QnextMyPCServerDll), built
 * with gcc as libQnextMyPCServerDll.so. It binds the natives of the 003 classes KMyPCNativeServer,
 * KMyPCNativeOptionPane and KMyPCNativeSocket and forwards each call to the static methods of the
 * Java class qnext.client.natives.MyPCScreenServer (stubs), which does the server's work.
 */
#include <jni.h>

#define SERVER "qnext/client/natives/MyPCScreenServer"
#define PREFIX(name) Java_qnext_external_services_qnextmypc_KMyPCNativeServer_##name

static jclass server;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    jclass local;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    local = (*env)->FindClass(env, SERVER);
    if (local == NULL)
        return JNI_ERR;
    server = (jclass) (*env)->NewGlobalRef(env, local);
    return JNI_VERSION_1_6;
}

static jmethodID method(JNIEnv *env, const char *name, const char *signature)
{
    return (*env)->GetStaticMethodID(env, server, name, signature);
}

JNIEXPORT jint JNICALL PREFIX(addClient)(JNIEnv *env, jobject self, jobject socket, jstring permissions)
{
    return (*env)->CallStaticIntMethod(env, server, method(env, "addClient", "(Ljava/lang/Object;Ljava/lang/String;)I"),
                                       socket, permissions);
}

JNIEXPORT jint JNICALL PREFIX(startServer)(JNIEnv *env, jobject self)
{
    return (*env)->CallStaticIntMethod(env, server, method(env, "startServer", "()I"));
}

JNIEXPORT void JNICALL PREFIX(stopServer)(JNIEnv *env, jobject self)
{
    (*env)->CallStaticVoidMethod(env, server, method(env, "stopServer", "()V"));
}

JNIEXPORT jboolean JNICALL PREFIX(isServerStarted)(JNIEnv *env, jobject self)
{
    return (*env)->CallStaticBooleanMethod(env, server, method(env, "isServerStarted", "()Z"));
}

JNIEXPORT jint JNICALL PREFIX(getProperty)(JNIEnv *env, jobject self, jint id)
{
    return (*env)->CallStaticIntMethod(env, server, method(env, "getProperty", "(I)I"), id);
}

JNIEXPORT jint JNICALL PREFIX(setProperty)(JNIEnv *env, jobject self, jint id, jint value)
{
    return (*env)->CallStaticIntMethod(env, server, method(env, "setProperty", "(II)I"), id, value);
}

JNIEXPORT void JNICALL PREFIX(killClients)(JNIEnv *env, jobject self, jint uid)
{
    (*env)->CallStaticVoidMethod(env, server, method(env, "killClients", "(I)V"), uid);
}

JNIEXPORT jint JNICALL PREFIX(serverSetPropertyString)(JNIEnv *env, jobject self, jint id, jstring value)
{
    return (*env)->CallStaticIntMethod(env, server, method(env, "serverSetPropertyString", "(ILjava/lang/String;)I"),
                                       id, value);
}

JNIEXPORT jstring JNICALL PREFIX(serverGetPropertyString)(JNIEnv *env, jobject self, jint id)
{
    return (jstring) (*env)->CallStaticObjectMethod(env, server,
                                                    method(env, "serverGetPropertyString", "(I)Ljava/lang/String;"), id);
}

JNIEXPORT jint JNICALL PREFIX(registerNativeListener)(JNIEnv *env, jobject self, jint event, jobject listener)
{
    return (*env)->CallStaticIntMethod(env, server, method(env, "registerNativeListener", "(ILjava/lang/Object;)I"),
                                       event, listener);
}

JNIEXPORT jint JNICALL PREFIX(unRegisterNativeListener)(JNIEnv *env, jobject self, jint event, jobject listener)
{
    return (*env)->CallStaticIntMethod(env, server, method(env, "unRegisterNativeListener", "(ILjava/lang/Object;)I"),
                                       event, listener);
}

JNIEXPORT jintArray JNICALL PREFIX(getPosibleEvents)(JNIEnv *env, jobject self)
{
    return (jintArray) (*env)->CallStaticObjectMethod(env, server, method(env, "getPosibleEvents", "()[I"));
}

JNIEXPORT jint JNICALL Java_qnext_external_services_qnextmypc_jni_KMyPCNativeOptionPane_initStatic(JNIEnv *env, jclass c)
{
    return (*env)->CallStaticIntMethod(env, server, method(env, "initStatic", "()I"));
}

JNIEXPORT jint JNICALL Java_qnext_external_services_qnextmypc_jni_KMyPCNativeSocket_initStatic(JNIEnv *env, jclass c)
{
    return (*env)->CallStaticIntMethod(env, server, method(env, "initStatic", "()I"));
}
