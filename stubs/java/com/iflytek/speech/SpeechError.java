// Stand-in for the iFlytek speech SDK's error type; the stand-in dialog never reports an error.
package com.iflytek.speech;

public class SpeechError {
}
