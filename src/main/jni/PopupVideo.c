/*
 * The native library "PopupVideo" that gpc.myweb.hinet.net.SmartDialTW.SmartDialTW loads.
 * Only the natives the program calls are here: fRead, fWrite, getCharset, getCode and getString2.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* new String(bytes, "UTF-8") */
static jstring utf8_string(JNIEnv *env, const char *data, jsize len)
{
	jbyteArray bytes = (*env)->NewByteArray(env, len);
	if (bytes == NULL) return NULL;
	(*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *) data);
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
	return (jstring) (*env)->NewObject(env, cls, ctor, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* the whole file as text; null when there is no file */
JNIEXPORT jstring JNICALL Java_gpc_myweb_hinet_net_SmartDialTW_SmartDialTW_fRead(JNIEnv *env, jclass cls, jstring path)
{
	if (path == NULL) return NULL;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(p, "rb");
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (f == NULL) return NULL;
	size_t cap = 4096, len = 0, n;
	char *buf = malloc(cap);
	while (buf != NULL && (n = fread(buf + len, 1, cap - len, f)) > 0) {
		len += n;
		if (len == cap) buf = realloc(buf, cap *= 2);
	}
	fclose(f);
	if (buf == NULL) return NULL;
	jstring s = utf8_string(env, buf, (jsize) len);
	free(buf);
	return s;
}

/* writes the text as UTF-8, replacing the file; 0 when written, -1 when not */
JNIEXPORT jint JNICALL Java_gpc_myweb_hinet_net_SmartDialTW_SmartDialTW_fWrite(JNIEnv *env, jclass cls, jstring path, jstring data, jlong lastUpdate)
{
	if (path == NULL || data == NULL) return -1;
	jclass scls = (*env)->FindClass(env, "java/lang/String");
	jmethodID getBytes = (*env)->GetMethodID(env, scls, "getBytes", "(Ljava/lang/String;)[B");
	jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, data, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
	if (bytes == NULL) return -1;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(p, "wb");
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (f == NULL) return -1;
	jsize len = (*env)->GetArrayLength(env, bytes);
	jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
	size_t written = fwrite(b, 1, (size_t) len, f);
	(*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
	return (fclose(f) == 0 && written == (size_t) len) ? 0 : -1;
}

/* length of the UTF-8 sequence at s (at most n bytes), 0 when it is not valid UTF-8 */
static int utf8_sequence(const unsigned char *s, int n)
{
	int len, i;
	if (s[0] < 0x80) return 1;
	else if (s[0] >= 0xC2 && s[0] <= 0xDF) len = 2;
	else if (s[0] >= 0xE0 && s[0] <= 0xEF) len = 3;
	else if (s[0] >= 0xF0 && s[0] <= 0xF4) len = 4;
	else return 0;
	if (len > n) return 0;
	for (i = 1; i < len; i++)
		if ((s[i] & 0xC0) != 0x80) return 0;
	return len;
}

/* the Java name of the bytes' encoding: from a byte-order mark, or UTF-8 when the bytes are valid
   UTF-8; "" when it can't tell */
JNIEXPORT jstring JNICALL Java_gpc_myweb_hinet_net_SmartDialTW_SmartDialTW_getCharset(JNIEnv *env, jclass cls, jbyteArray buf, jint start, jint size)
{
	const char *name = "";
	if (buf == NULL || start < 0 || size < 0) return (*env)->NewStringUTF(env, name);
	jsize total = (*env)->GetArrayLength(env, buf);
	if (start > total) start = total;
	if (size > total - start) size = total - start;
	unsigned char *b = malloc(size > 0 ? size : 1);
	(*env)->GetByteArrayRegion(env, buf, start, size, (jbyte *) b);
	if (size >= 3 && b[0] == 0xEF && b[1] == 0xBB && b[2] == 0xBF) name = "UTF-8";
	else if (size >= 2 && b[0] == 0xFF && b[1] == 0xFE) name = "UTF-16LE";
	else if (size >= 2 && b[0] == 0xFE && b[1] == 0xFF) name = "UTF-16BE";
	else {
		int i = 0, n;
		while (i < size && (n = utf8_sequence(b + i, size - i)) > 0) i += n;
		if (i == size) name = "UTF-8";
		else if (size - i < 4 && b[i] >= 0xC2 && b[i] <= 0xF4) {
			/* a sequence cut by the end of the buffer still counts as UTF-8 */
			int j;
			for (j = i + 1; j < size && (b[j] & 0xC0) == 0x80; j++) ;
			if (j == size) name = "UTF-8";
		}
	}
	free(b);
	return (*env)->NewStringUTF(env, name);
}

/* the licence code: none is issued here, so no number ever passes the check */
JNIEXPORT jstring JNICALL Java_gpc_myweb_hinet_net_SmartDialTW_SmartDialTW_getCode(JNIEnv *env, jclass cls, jstring account, jstring hash, jobject context, jint buildCode)
{
	return NULL;
}

/* a hidden string of the product: it is not given here */
JNIEXPORT jstring JNICALL Java_gpc_myweb_hinet_net_SmartDialTW_SmartDialTW_getString2(JNIEnv *env, jclass cls, jint id)
{
	return NULL;
}
