/*
 * Copies fields between a decoder Profile and a wire Packet, translating between the packet's
 * numeric type tag and the profile's type code. Five tag values pair with the codes 63, 68, 71, 80
 * and 100. Toward the Packet, any unknown code falls back to the tag paired with 63; toward the
 * Profile, an unknown tag leaves the code unchanged.
 */
package decorder.scapDec;

import decorder.frame2.Profile;
import decorder.wire.Packet;

public final class StateConverter {
	private int count;
	private int offset;
	private int length;
	private int index;
	private int flags;
	
	/**
	 * Sets kind to 4 and alpha to 255 whatever the packet holds. The short casts keep only the low
	 * 16 bits, so a width of 70000 becomes 4464.
	 */
	private static void copyToProfile(Profile profile, Packet packet) {
		profile.kind = 4;
		profile.session.timestamp = packet.info.timestamp;
		switch ((int) packet.info.typeTag) {
			case 1215195500:
				profile.session.typeCode= 63;
				break;
			case 1214538857:
				profile.session.typeCode= 68;
				break;
			case 1214539625:
				profile.session.typeCode= 100;
				break;
			case 1214735465:
				profile.session.typeCode= 71;
				break;
			case 1215328108:
				profile.session.typeCode= 80;
				break;
			}
		profile.session.width = (short)packet.info.width;
		profile.session.height = (short)packet.info.height;
		profile.session.length = (int)packet.info.length;
		profile.statistics.format = (short)packet.header.format;
		profile.statistics.alpha = 255;
		profile.statistics.depth = (short)packet.header.depth;
		profile.statistics.channels = (short)packet.header.channels;
		profile.statistics.rate = (short)packet.header.rate;
		profile.statistics.quality = (short)packet.header.quality;
		profile.statistics.level = (short)packet.header.level;
		profile.statistics.size = packet.header.size;
		profile.statistics.origin.x = packet.header.region.origin.x;
		profile.statistics.origin.y = packet.header.region.origin.y;
		profile.statistics.extent.x = packet.header.region.extent.x;
		profile.statistics.extent.y = packet.header.region.extent.y;
		profile.statistics.angle = packet.header.region.angle;
		profile.statistics.scale = packet.header.region.scale;
	}
	
	/**
	 * Unlike copyToProfile, this also copies the session flags and the statistics id, and it
	 * narrows size to an int. Example: typeCode 63, or any code other than 68, 71, 80 and 100,
	 * yields tag 1215195500.
	 */
	public static void copyToPacket(Packet packet,Profile profile) {

		packet.info.timestamp = profile.session.timestamp;
		switch (profile.session.typeCode) {
		case 68:
			packet.info.typeTag= 1214538857L;
			break;
		case 71:
			packet.info.typeTag= 1214735465L;
			break;
		case 80:
			packet.info.typeTag= 1215328108L;
			break;
		case 100:
			packet.info.typeTag= 1214539625L;
			break;
		default:
			packet.info.typeTag= 1215195500L;
			break;
		}
				
		packet.info.width = profile.session.width;
		packet.info.height = profile.session.height;
		packet.info.length=profile.session.length;
		packet.info.flags=profile.session.flags;
		packet.header.id = profile.statistics.id;
		packet.header.format = profile.statistics.format;
		packet.header.depth = profile.statistics.depth;
		packet.header.channels = profile.statistics.channels;
		packet.header.rate = profile.statistics.rate;
		packet.header.quality = profile.statistics.quality;
		packet.header.level = profile.statistics.level;
		packet.header.size = (int)profile.statistics.size;
		packet.header.region.origin.x = profile.statistics.origin.x;
		packet.header.region.origin.y = profile.statistics.origin.y;
		packet.header.region.extent.x = profile.statistics.extent.x;
		packet.header.region.extent.y = profile.statistics.extent.y;
		packet.header.region.angle = profile.statistics.angle;
		packet.header.region.scale = profile.statistics.scale;
	
	}
}
