/*
 * Stand-in for the native answer-sheet recogniser libPaperRec (JNI for com.example.testrec.PaperRecNative).
 * Finding marks in a photo is not rebuilt: what the camera "sees" is read from sheet.txt in the
 * folder of the model file. sheet.txt:
 *   line 1: sheet type k (0 to 3), or "error" for a photo that the recogniser fails on: it throws
 *           a RuntimeException
 *   line 2: student number, one digit a character, '?' for an unreadable digit (reported as -1)
 *   line 3: paper number, the same way
 *   line 4: the slots from 1 on, separated by spaces, each its codes separated by commas
 *           (0 none, 1 to 10 for A to J; in the two score slots, the digit plus one)
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_DIGITS 32
#define MAX_SLOTS 256
#define MAX_CODES 10

static char model_dir[4096];
static int model_read = 0, sheet_read = 0;
static int snumber[MAX_DIGITS], snumber_len = 0;
static int pnumber[MAX_DIGITS], pnumber_len = 0;
static int slots[MAX_SLOTS][MAX_CODES], slot_len[MAX_SLOTS], slot_count = 0;

static int read_digits(const char *line, int *out) {
    int n = 0;
    for (; *line && *line != '\n' && *line != '\r' && n < MAX_DIGITS; line++) {
        if (*line >= '0' && *line <= '9') out[n++] = *line - '0';
        else if (*line == '?') out[n++] = -1;
    }
    return n;
}

static void read_slots(char *line) {
    char *save = NULL;
    slot_count = 0;
    for (char *tok = strtok_r(line, " \t\r\n", &save); tok && slot_count < MAX_SLOTS;
         tok = strtok_r(NULL, " \t\r\n", &save)) {
        int n = 0;
        char *save2 = NULL;
        for (char *c = strtok_r(tok, ",", &save2); c && n < MAX_CODES; c = strtok_r(NULL, ",", &save2))
            slots[slot_count][n++] = atoi(c);
        slot_len[slot_count++] = n;
    }
}

static jintArray to_array(JNIEnv *env, const int *values, int n) {
    jintArray arr = (*env)->NewIntArray(env, n);
    jint buf[MAX_DIGITS > MAX_CODES ? MAX_DIGITS : MAX_CODES];
    for (int i = 0; i < n; i++) buf[i] = values[i];
    (*env)->SetIntArrayRegion(env, arr, 0, n, buf);
    return arr;
}

JNIEXPORT jint JNICALL Java_com_example_testrec_PaperRecNative_nativeReadExamPaperModel(JNIEnv *env, jclass cls, jstring inPath) {
    const char *path = (*env)->GetStringUTFChars(env, inPath, NULL);
    FILE *f = fopen(path, "r");
    int ok = f != NULL;
    if (ok) {
        fclose(f);
        const char *slash = strrchr(path, '/');
        size_t len = slash ? (size_t) (slash - path) : 0;
        if (len >= sizeof model_dir) len = sizeof model_dir - 1;
        memcpy(model_dir, path, len);
        model_dir[len] = '\0';
        model_read = 1;
    }
    (*env)->ReleaseStringUTFChars(env, inPath, path);
    return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_example_testrec_PaperRecNative_nativeAnalysisPaperImage(JNIEnv *env, jclass cls, jstring inPath) {
    if (!model_read) return -1;
    const char *path = (*env)->GetStringUTFChars(env, inPath, NULL);
    FILE *image = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, inPath, path);
    if (!image) return -1;
    fclose(image);

    char sheet_path[4200];
    snprintf(sheet_path, sizeof sheet_path, "%s/sheet.txt", model_dir);
    FILE *f = fopen(sheet_path, "r");
    if (!f) return -1;
    static char line[65536];
    int k = -1;
    snumber_len = pnumber_len = slot_count = 0;
    line[0] = '\0';
    if (fgets(line, sizeof line, f)) k = atoi(line);
    if (strncmp(line, "error", 5) == 0) {
        fclose(f);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), "the sheet cannot be read");
        return -1;
    }
    if (fgets(line, sizeof line, f)) snumber_len = read_digits(line, snumber);
    if (fgets(line, sizeof line, f)) pnumber_len = read_digits(line, pnumber);
    if (fgets(line, sizeof line, f)) read_slots(line);
    fclose(f);
    sheet_read = 1;
    return k;
}

JNIEXPORT jintArray JNICALL Java_com_example_testrec_PaperRecNative_nativeGetSNumber(JNIEnv *env, jclass cls) {
    return to_array(env, snumber, snumber_len);
}

JNIEXPORT jintArray JNICALL Java_com_example_testrec_PaperRecNative_nativeGetPNumber(JNIEnv *env, jclass cls) {
    return to_array(env, pnumber, pnumber_len);
}

JNIEXPORT jintArray JNICALL Java_com_example_testrec_PaperRecNative_nativeGetAnswer(JNIEnv *env, jclass cls, jint no) {
    static const int none[1] = {0};
    if (!sheet_read) return to_array(env, none, 0);
    if (no < 1 || no > slot_count) return to_array(env, none, 1);
    return to_array(env, slots[no - 1], slot_len[no - 1]);
}
