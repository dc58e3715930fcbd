/*
 * Keyframe tracks for translation, rotation and scaling, each a flat int array of four ints per
 * key: frame number, x, y, z. setCurrentFrame finds the keys around a frame in each track that is
 * present and interpolates linearly in 12-bit fixed point. It then writes the result into every
 * target through its setters, which also mark the targets dirty. The mirror flags negate
 * translation axes only.
 */
package TelviNex;

public class AEKeyFrameTransform {

	/**
	 * Bit flags combined by OR; setCurrentFrame handles every combination from 1 to 7, and any
	 * other value applies translation unmirrored.
	 */
	public static final byte MIRROR_TX = 1;
	public static final byte MIRROR_TY = 2;
	public static final byte MIRROR_TZ = 4;


	//Node rotation data specification

	public final static byte EULER = 1;
	public final static byte QUATERNION = 2;


	/**
	 * Null when there are no targets, in which case setCurrentFrame does nothing.
	 */
	public AEGraphNode[] targets;


	//key frame data
	//frames[0]    = frame #
	//frames[1..3] = x,y,z
	//frames[4..]  = same as above
	public int[] translationFrames;
	public int[] rotationFrames;
	public int[] scalingFrames;



	private AEKeyFrameTransform(byte rotationType) {
	}


	public AEKeyFrameTransform() {
		this(EULER);
	}


	/**
	 * The arrays are kept by reference. Each must hold at least one key, with frame numbers in
	 * ascending order; an empty array makes setCurrentFrame and getAnimLength index -4 and throw.
	 */
	public void setTranslationFrames(int[] keyFrames) {
		translationFrames= keyFrames;
	}

	public void setRotationFrames(int[] keyFrames) {
		rotationFrames = keyFrames;
	}

	public void setScalingFrames(int[] keyFrames) {
		scalingFrames = keyFrames;
	}

	/**
	 * Replaces any existing targets with this one node; unlike addTarget, it does not filter out
	 * null.
	 */
	public void setTarget(AEGraphNode target) {
		targets = new AEGraphNode[1];
		targets[0] = target;
	}

	public void addTarget(AEGraphNode node) {
		if(node==null)
			return;
		if(targets==null) {
			targets = new AEGraphNode[1];
			targets[0] = node;
			return;
		}
		// The array grows by one on each call. Duplicates are kept, so a node added twice is set
		// twice per frame.
		AEGraphNode[] tmpNodes = new AEGraphNode[targets.length+1];
		System.arraycopy(targets,0,tmpNodes,0,targets.length);
		tmpNodes[targets.length] = node;
		targets = tmpNodes;
	}

	public void removeTarget(AEGraphNode node) {
		if(node==null||targets==null)
			return;

		// Only the first occurrence is removed; removing the last target sets targets back to
		// null.
		for(int i=0;i<targets.length;++i)
			if(targets[i]==node) {
				if(targets.length==1)
					targets = null;
				else {
					AEGraphNode[] tmpNodes = new AEGraphNode[targets.length-1];
					System.arraycopy(targets,0,tmpNodes,0,i);
					// Shifts the tail past i down one slot. For length 4 and i = 1, index 0 is
					// copied first, then indices 2 and 3 land at 1 and 2.
					System.arraycopy(targets,i+1,tmpNodes,i,targets.length-i-1);
					targets = tmpNodes;
				}
				return;
			}
	}

	public void setCurrentFrame(int frame, byte mirrorType) { //assumes frames are in ascending order
		if(targets==null)
			return;
		int kf;
		int x,y,z;
		int t;

		if(translationFrames!=null) {
			// Walks back from the last key to the last one whose frame number is below frame. A
			// frame past the last key uses that key as is, and a frame at or before the first key
			// uses the first. A frame equal to a later key interpolates from the previous key with
			// t = 4096, which gives the same values.
			for(kf=translationFrames.length-4;kf>0&&(translationFrames[kf]>=frame);kf-=4);
			if(kf==translationFrames.length-4||frame<=translationFrames[kf]) { //use last or first key
				x = translationFrames[kf+1];
				y = translationFrames[kf+2];
				z = translationFrames[kf+3];
			} else { //interpolate
				// Example: keys at frames 10 and 20 with x values 0 and 100, at frame 15, give t =
				// (5<<12)/10 = 2048 and x = 0 + (2048*100>>12) = 50. The divisor is positive
				// because key kf lies below frame and key kf+4 lies at or above it. Since t is at
				// most 4096, a component difference of 2^19 or more overflows the product.
				t = ((frame-translationFrames[kf])<<12)/(translationFrames[kf+4]-translationFrames[kf]);
				x = translationFrames[kf+1]+((t*(translationFrames[kf+4+1]-translationFrames[kf+1]))>>12);
				y = translationFrames[kf+2]+((t*(translationFrames[kf+4+2]-translationFrames[kf+2]))>>12);
				z = translationFrames[kf+3]+((t*(translationFrames[kf+4+3]-translationFrames[kf+3]))>>12);
			}

			int i;
			// Mirroring touches translation only; rotation and scaling are written as
			// interpolated.
			switch (mirrorType){
				case 1:
					for(i=targets.length-1;i>=0;--i)
						targets[i].setTranslation(-x,y,z);
					break;
				case 2:
					for(i=targets.length-1;i>=0;--i)
						targets[i].setTranslation(x,-y,z);
					break;
				case 3:
					for(i=targets.length-1;i>=0;--i)
						targets[i].setTranslation(-x,-y,z);
					break;
				case 4:
					for(i=targets.length-1;i>=0;--i)
						targets[i].setTranslation(x,y,-z);
					break;
				case 5:
					for(i=targets.length-1;i>=0;--i)
						targets[i].setTranslation(-x,y,-z);
					break;
				case 6:
					for(i=targets.length-1;i>=0;--i)
						targets[i].setTranslation(x,-y,-z);
					break;
				case 7:
					for(i=targets.length-1;i>=0;--i)
						targets[i].setTranslation(-x,-y,-z);
					break;
				default:
					for(i=targets.length-1;i>=0;--i)
						targets[i].setTranslation(x,y,z);

			}
		}


		if(rotationFrames!=null) {
			// The same search and interpolation as for translation, applied componentwise to the
			// three stored values.
			for(kf=rotationFrames.length-4;kf>0&&(rotationFrames[kf]>=frame);kf-=4);
			if(kf==rotationFrames.length-4||frame<=rotationFrames[kf]) {
				x = rotationFrames[kf+1];
				y = rotationFrames[kf+2];
				z = rotationFrames[kf+3];
			} else {
				t = ((frame-rotationFrames[kf])<<12)/(rotationFrames[kf+4]-rotationFrames[kf]);
				x = rotationFrames[kf+1]+((t*(rotationFrames[kf+4+1]-rotationFrames[kf+1]))>>12);
				y = rotationFrames[kf+2]+((t*(rotationFrames[kf+4+2]-rotationFrames[kf+2]))>>12);
				z = rotationFrames[kf+3]+((t*(rotationFrames[kf+4+3]-rotationFrames[kf+3]))>>12);
			}
			for(int i=targets.length-1;i>=0;--i)
				targets[i].setRotation(x,y,z);
		}


		if(scalingFrames!=null) {
			for(kf=scalingFrames.length-4;kf>0&&(scalingFrames[kf]>=frame);kf-=4);
			if(kf==scalingFrames.length-4||frame<=scalingFrames[kf]) {
				x = scalingFrames[kf+1];
				y = scalingFrames[kf+2];
				z = scalingFrames[kf+3];
			} else {
				t = ((frame-scalingFrames[kf])<<12)/(scalingFrames[kf+4]-scalingFrames[kf]);
				x = scalingFrames[kf+1]+((t*(scalingFrames[kf+4+1]-scalingFrames[kf+1]))>>12);
				y = scalingFrames[kf+2]+((t*(scalingFrames[kf+4+2]-scalingFrames[kf+2]))>>12);
				z = scalingFrames[kf+3]+((t*(scalingFrames[kf+4+3]-scalingFrames[kf+3]))>>12);

			}
			for(int i=targets.length-1;i>=0;--i)
				targets[i].setScaling(x,y,z);

		}
	}


	public int getAnimLength() {
		// Returns the largest last-key frame number over the tracks that are present, with 0 for
		// an absent track; tracks ending at 40 and 60 with no scaling track give 60.
		int x = translationFrames==null?0:translationFrames[translationFrames.length-4];
		int y = rotationFrames==null? 0:rotationFrames[rotationFrames.length-4];
		int z = scalingFrames==null?0:scalingFrames[scalingFrames.length-4];
		return x>y?(x>z?x:z):(y>z?y:z);
	}




}
