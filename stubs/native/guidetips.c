/*
 * Stand-in for the app's native "guidetips" library, which is not in the project.
 * getAllJson hands the work to the Java stand-in com.zj.lib.guidetips.GuidetipsStandIn, which builds
 * a catalogue with one text-free entry per exercise id that the plan assets name; decode leaves the
 * bytes as they are. It decodes nothing.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_zj_lib_guidetips_ExercisesUtils_getAllJson(JNIEnv *env, jclass cls,
        jobject assets, jstring language) {
    jclass helper = (*env)->FindClass(env, "com/zj/lib/guidetips/GuidetipsStandIn");
    if (helper == NULL) {
        return NULL;
    }
    jmethodID build = (*env)->GetStaticMethodID(env, helper, "getAllJson",
            "(Landroid/content/res/AssetManager;Ljava/lang/String;)Ljava/lang/String;");
    if (build == NULL) {
        return NULL;
    }
    return (jstring) (*env)->CallStaticObjectMethod(env, helper, build, assets, language);
}

JNIEXPORT void JNICALL Java_com_zj_lib_guidetips_ExercisesUtils_decode(JNIEnv *env, jclass cls,
        jbyteArray data, jint length, jint headSize, jlong seed) {
}
