package TelviNex;

/**
 * Plays key frame transforms over time. Key frame numbers count milliseconds.
 */
public class AEAnimationController {

	/**
	 * null until the first addKeyFrameTransform; update reads it only while playing.
	 */
	public AEKeyFrameTransform[] transforms = null;
	private int frame;
	private boolean playing = false;

	/**
	 * Grows by one slot per call.
	 */
	public void addKeyFrameTransform(AEKeyFrameTransform transform) {
		if(transforms==null) {
			transforms = new AEKeyFrameTransform[1];
			transforms[0] = transform;
			return;
		}
		// Each add copies the old array into a new one that is one slot longer.
		AEKeyFrameTransform[] tmp = new AEKeyFrameTransform[transforms.length+1];
		System.arraycopy(transforms,0,tmp,0,transforms.length);
		tmp[transforms.length] = transform;
		transforms = tmp;
	}

	/**
	 * Starts playing at the given frame. The targets move on the next update.
	 */
	public void play(int frame) {
		this.frame = frame;
		playing = true;
	}

	/**
	 * Advances by elapsed milliseconds and sets every transform's targets to that frame. Past the
	 * longest transform's last key the targets stay on the last key and playing stops.
	 */
	public void update(int elapsed, byte mirrorType) {
		if(!playing)
			return;
		// frame is in milliseconds: play(0), then updates of 16 and 20, gives 36.
		frame += elapsed;
		int length = 0;
		for(int i=0;i<transforms.length;++i)
			length = AEMath.max(length,transforms[i].getAnimLength());
		// For example, with keys ending at 1000 and frame at 1010, frame becomes 1000 and playing
		// stops.
		if(frame>=length) {
			frame = length;
			playing = false;
		}
		// This also runs on the update that stops playing, so the targets land on the last key.
		for(int i=0;i<transforms.length;++i)
			transforms[i].setCurrentFrame(frame,mirrorType);
	}

	public boolean isPlaying() {
		return playing;
	}

}
