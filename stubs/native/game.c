/* Stand-in for the game's native library libgame.so (the Cocos2d-x game, not rebuilt):
 * it exports the three natives that MainGame declares and prints each call with its arguments. */
#include <jni.h>
#include <stdio.h>

static void print_call(JNIEnv *env, const char *name, int type, jstring arg)
{
    const char *text = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
    if (type < 0)
        printf("%s(%s)\n", name, text ? text : "null");
    else
        printf("%s(%d, %s)\n", name, type, text ? text : "null");
    fflush(stdout);
    if (text)
        (*env)->ReleaseStringUTFChars(env, arg, text);
}

JNIEXPORT void JNICALL Java_com_weltador_slg01_pfrance_MainGame_J2CPayBack(JNIEnv *env, jclass cls, jstring payBack)
{
    print_call(env, "J2CPayBack", -1, payBack);
}

JNIEXPORT void JNICALL Java_com_weltador_slg01_pfrance_MainGame_J2CLoginBack(JNIEnv *env, jclass cls, jstring ticket)
{
    print_call(env, "J2CLoginBack", -1, ticket);
}

JNIEXPORT jstring JNICALL Java_com_weltador_slg01_pfrance_MainGame_J2CGetStringByType(JNIEnv *env, jclass cls, jint type, jstring param)
{
    print_call(env, "J2CGetStringByType", type, param);
    return NULL;
}
