/*
 * Stand-in for the app's native H.263 decoder library (libh263), which cannot be had.
 * com.calverix.H263.decompressFrame(source, length, outSize) hands each frame to Debian's
 * libavcodec H.263 decoder, kept between calls since frames depend on the ones before, and
 * returns the picture scaled by libswscale to 176x144 RGBA, outSize bytes (zeros when a frame
 * gives no picture).
 */
#include <jni.h>
#include <stdlib.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>

#define OUT_W 176
#define OUT_H 144

static AVCodecContext *decoder;
static AVPacket *packet;
static AVFrame *picture;
static struct SwsContext *scaler;

JNIEXPORT jbyteArray JNICALL Java_com_calverix_H263_decompressFrame(JNIEnv *env, jclass cls,
		jbyteArray source, jint length, jint outSize)
{
	jbyteArray out = (*env)->NewByteArray(env, outSize);
	if (!decoder) {
		const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H263);
		AVCodecContext *c = avcodec_alloc_context3(codec);
		if (avcodec_open2(c, codec, NULL) < 0) {
			avcodec_free_context(&c);
			return out;
		}
		packet = av_packet_alloc();
		picture = av_frame_alloc();
		decoder = c;
	}
	if (length <= 0 || av_new_packet(packet, length) < 0)
		return out;
	(*env)->GetByteArrayRegion(env, source, 0, length, (jbyte *) packet->data);
	int sent = avcodec_send_packet(decoder, packet);
	av_packet_unref(packet);
	if (sent < 0 || avcodec_receive_frame(decoder, picture) < 0)
		return out;
	scaler = sws_getCachedContext(scaler, picture->width, picture->height, picture->format,
			OUT_W, OUT_H, AV_PIX_FMT_RGBA, SWS_BILINEAR, NULL, NULL, NULL);
	uint8_t *rgba = malloc(OUT_W * OUT_H * 4);
	uint8_t *planes[4] = {rgba, NULL, NULL, NULL};
	int strides[4] = {OUT_W * 4, 0, 0, 0};
	if (scaler && rgba) {
		sws_scale(scaler, (const uint8_t *const *) picture->data, picture->linesize, 0,
				picture->height, planes, strides);
		int n = outSize < OUT_W * OUT_H * 4 ? outSize : OUT_W * OUT_H * 4;
		(*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *) rgba);
	}
	free(rgba);
	av_frame_unref(picture);
	return out;
}
