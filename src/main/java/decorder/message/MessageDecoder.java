/*
 * Routes each record of a recording to the code that decodes it, and saves or restores the decoder
 * state around it. setOwner must come first: it wires the owner's panel and canvas into the shared
 * DecodeContext, points the ScapStream at the owner and attaches both decoders to the same
 * context, owner and stream. A type-150 record then applies a profile, which sizes the view and
 * picks the active decoder by format. Type-200 headers each read one Point2 and pass it to that
 * decoder. A type-151 image is drawn straight onto the canvas. The get and set pairs move the
 * screen image, stream state, profile and palette caches out as bytes and back in.
 */
package decorder.message;

import app.ui.RecordFileFilter;
import decorder.frame2.Point2;
import decorder.frame2.Profile;
import decorder.scapDec.DecodeContext;
import decorder.scapDec.Decoder;
import decorder.scapDec.DecoderPanel;
import decorder.scapDec.ReadRSFX;
import decorder.scapDec.ScapBlockDecoder;
import decorder.scapDec.ScapStream;
import decorder.scapDec.ZipDec;
import decorder.wire.Header;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Hands each record of a recording to the part that decodes it.
 */
public final class MessageDecoder {
	private RecordFileFilter listener;
	private ReadRSFX owner;
	private DecodeContext context = new DecodeContext();
	private ScapStream stream = new ScapStream();
	private ScapBlockDecoder blockDecoder = new ScapBlockDecoder();
	/**
	 * The block decoder appears both here and in its own field, so palette and reset calls reach
	 * the same instance that applyProfile may choose.
	 */
	private Decoder[] decoders = { new ZipDec(), this.blockDecoder };
	/**
	 * Stays null until applyProfile finds a decoder whose level equals the profile's format.
	 */
	private Decoder decoder;
	private Point2 point = new Point2();
	/**
	 * One buffer sized to a Point2, reused for every type-200 header instead of allocating each
	 * time.
	 */
	private byte[] pointBytes = new byte[Point2.size()];

	public MessageDecoder(RecordFileFilter listener) {
		this.listener = listener;
	}

	/**
	 * Must run before handleMessage, processHeader or applyProfile, since all of them read through
	 * the owner or the view set here.
	 */
	public final void setOwner(ReadRSFX owner) {
		this.owner = owner;
		this.context.view = owner.getPanel();
		this.context.session.tracker = owner.getPanel().canvas;
		this.stream.setSource(owner);
		for (Decoder each : this.decoders) {
			each.attach(this.context, owner, this.stream);
		}
	}

	// 1 draws as it decodes, 0 decodes without showing
	public final void setRenderMode(int mode) {
		for (Decoder each : this.decoders) {
			each.setMode(mode);
		}
	}

	public final boolean handleMessage(int type, long size) {
		// The whole body is read before dispatch, so a type other than 150 or 151 is consumed and
		// dropped and the reader stays at the next record.
		byte[] data = new byte[(int) size];
		this.owner.readBytes(data, 0, data.length);
		if (type == 150) {
			this.applyProfile(data);
		} else if (type == 151) {
			this.setImage(ReadRSFX.decodeImage(data));
			// The picture is drawn first, then the stream and block decoder start over from clean
			// state.
			this.setZipCached(false);
		}
		return true;
	}

	public final boolean processHeader(int type) {
		// Nothing is read for other types, so the caller's position is unchanged when false comes
		// back.
		if (type != 200) {
			return false;
		}
		this.owner.readBytes(this.pointBytes, 0, this.pointBytes.length);
		this.point.read(this.pointBytes, 0);
		// Needs a decoder picked by an earlier applyProfile.
		this.decoder.decode(this.point);
		return true;
	}

	public final void applyFrameParams(int type, int value) {
	}

	// a key frame starts a new deflate stream and clears the palette caches
	public final void setZipCached(boolean cached) {
		if (!cached) {
			this.stream.resetState();
			this.blockDecoder.resetState();
		}
	}

	public final byte[] getScreenImage() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			// On an IOException the trace is printed and whatever bytes were written so far are
			// returned, possibly an empty array.
			ImageIO.write(this.context.view.canvas.getImage(), "png", png);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return png.toByteArray();
	}

	public final byte[] getStreamState() {
		return this.stream.saveState();
	}

	public final byte[] getProfile() {
		Profile profile = this.context.session.profile;
		byte[] data = new byte[profile.size()];
		profile.write(data, 0);
		return data;
	}

	public final byte[] getPaletteCaches() {
		return this.blockDecoder.getPaletteCaches();
	}

	public final void setImage(Image image) {
		this.context.view.canvas.setImage(image);
	}

	public final void setStreamState(byte[] state) {
		this.stream.restoreState(state);
	}

	// applies a profile: screen size, depth and encoding; a new screen image only on a new size
	public final void applyProfile(byte[] data) {
		Profile profile = this.context.session.profile;
		profile.read(data, 0);
		int width = profile.session.width;
		int height = profile.session.height;
		DecoderPanel view = this.context.view;
		view.setViewSize(width, height, profile.statistics.depth);
		// Reallocating only on a size change keeps the current pixels, so a second 800x600 profile
		// after a first one leaves the picture in place.
		if (view.canvas.getImage() == null || view.canvas.getImage().getWidth() != width || view.canvas.getImage().getHeight() != height) {
			view.canvas.newImage(width, height);
		}
		view.layoutView();
		Header header = new Header();
		header.depth = profile.statistics.depth;
		header.channels = profile.statistics.channels;
		// If several decoders match, the last one wins; if none matches, the earlier choice stays.
		for (Decoder each : this.decoders) {
			if (each.level == profile.statistics.format) {
				this.decoder = each;
			}
		}
		this.decoder.accepts(header.depth);
		this.decoder.validate(header);
	}

	public final void setPaletteCaches(byte[] data) {
		this.blockDecoder.setPaletteCaches(data);
	}
}
