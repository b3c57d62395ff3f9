/*
 * Samples up to three keyframe tracks (position, rotation, scale) at a time in milliseconds and
 * pushes the interpolated values to every node in nodes. Each track is searched from its last key
 * backwards and linearly interpolated in 12-bit fixed point. The results go out through moveTo,
 * setRotation and setScale in that order, and a null track is skipped. setTarget must be called
 * first, since applyFrame does nothing while nodes is null.
 */
package unnamed;

/**
 * animation-clip interpolation player.Interpolates curves and applies the
 * result to the controlled node.
 */
public final class AnimationPlayer { 
	/**
	 * Targets of applyFrame. setTarget replaces the whole array with a single node, and every
	 * entry receives the same values.
	 */
	public Node nodes[];
	// each key array holds (time, x, y, z) quadruples in ascending time order
	public int positionKeys[], rotationKeys[], scaleKeys[];

	
	private AnimationPlayer (byte flag) {
	}
	
	public AnimationPlayer () {
		this((byte)1);
	}

	final public void setTarget (Node node) {
		nodes = new Node[1];
		nodes[0] = node;
	}


	final public void applyFrame (int milli, byte mirror) {
		int i, current;

		if (nodes == null) {
			return;
		}

		if (positionKeys != null) {
			// Walks back to the last key whose time is below milli. Index 0 is never tested, so
			// any time up to the second key uses the first segment, and a single-key track takes
			// the hold branch.
			for (current = positionKeys.length-4; current > 0; current -= 4) {
				if (positionKeys[current] < milli) {
					break;
				}
			}

			int x, y, z;
			// Past the last key the last values are held. At exactly the last key's time the loop
			// picks the previous segment, where t comes out as 4096 and gives the same values.
			if (current == positionKeys.length - 4) {
				x = positionKeys[current + 1];
				y = positionKeys[current + 2];
				z = positionKeys[current + 3];
			} else {
				// t is the position within the segment in 4096ths. Keys at 0 and 1000 ms with x of
				// 0 and 400 at milli 250 give t = 1024000/1000 = 1024 and x = (1024*400)>>12 =
				// 100.
				int t = ((milli - positionKeys[current]) << 12) / (positionKeys[current + 4] - positionKeys[current]);
				x = positionKeys[current + 1] + ((t * (positionKeys[current + 5] - positionKeys[current + 1])) >> 12);
				y = positionKeys[current + 2] + ((t * (positionKeys[current + 6] - positionKeys[current + 2])) >> 12);
				z = positionKeys[current + 3] + ((t * (positionKeys[current + 7] - positionKeys[current + 3])) >> 12);
			}

			// Bit 1 of mirror negates x, bit 2 negates y and bit 4 negates z; other values act as
			// 0. Rotation and scale are never mirrored.
			switch (mirror) {
			case 0: default:
				for (i=nodes.length-1; i>=0; i--) {
					nodes[i].moveTo(x, y, z);
				}
				break;
			case 1:
				for (i=nodes.length-1; i>=0; i--) {
					nodes[i].moveTo(-x, y, z);
				}
				break;
			case 2:
				for (i=nodes.length-1; i>=0; i--) {
					nodes[i].moveTo(x, -y, z);
				}
				break;
			case 3:
				for (i=nodes.length-1; i>=0; i--) {
					nodes[i].moveTo(-x, -y, z);
				}
				break;
			case 4:
				for (i=nodes.length-1; i>=0; i--) {
					nodes[i].moveTo(x, y, -z);
				}
				break;
			case 5:
				for (i=nodes.length-1; i>=0; i--) {
					nodes[i].moveTo(-x, y, -z);
				}
				break;
			case 6:
				for (i=nodes.length-1; i>=0; i--) {
					nodes[i].moveTo(x, -y, -z);
				}
				break;
			case 7:
				for (i=nodes.length-1; i>=0; i--) {
					nodes[i].moveTo(-x, -y, -z);
				}
				break;
			}
		}

		if (rotationKeys != null) {
			for (current = rotationKeys.length-4; current > 0; current -= 4) {
				if (rotationKeys[current] < milli) {
					break;
				}
			}

			int x, y, z;
			if (current == rotationKeys.length - 4) {
				x = rotationKeys[current + 1];
				y = rotationKeys[current + 2];
				z = rotationKeys[current + 3];
			} else {
				int t = ((milli - rotationKeys[current]) << 12) / (rotationKeys[current + 4] - rotationKeys[current]);
				x = rotationKeys[current + 1] + ((t * (rotationKeys[current + 5] - rotationKeys[current + 1])) >> 12);
				y = rotationKeys[current + 2] + ((t * (rotationKeys[current + 6] - rotationKeys[current + 2])) >> 12);
				z = rotationKeys[current + 3] + ((t * (rotationKeys[current + 7] - rotationKeys[current + 3])) >> 12);
			}
			for (i=nodes.length-1; i>=0; i--) {
				nodes[i].setRotation(x, y, z);
			}
		}
	

		if (scaleKeys != null) {
			for (current = scaleKeys.length-4; current > 0; current -= 4) {
				if (scaleKeys[current] < milli) {
					break;
				}
			}

			int x, y, z;
			if (current == scaleKeys.length - 4) {
				x = scaleKeys[current + 1];
				y = scaleKeys[current + 2];
				z = scaleKeys[current + 3];
			} else {
				int t = ((milli - scaleKeys[current]) << 12) / (scaleKeys[current + 4] - scaleKeys[current]);
				x = scaleKeys[current + 1] + ((t * (scaleKeys[current + 5] - scaleKeys[current + 1])) >> 12);
				y = scaleKeys[current + 2] + ((t * (scaleKeys[current + 6] - scaleKeys[current + 2])) >> 12);
				z = scaleKeys[current + 3] + ((t * (scaleKeys[current + 7] - scaleKeys[current + 3])) >> 12);
			}
			for (i=nodes.length-1; i>=0; i--) {
				nodes[i].setScale(x, y, z);
			}
		}
	}



	/**
	 * Each non-null track needs at least one key. A null track counts as 0, so with no tracks the
	 * result is 0.
	 */
	final public int getLength () {
		int positionEnd = positionKeys == null ? 0 : positionKeys[positionKeys.length - 4];
		int rotationEnd = rotationKeys == null ? 0 : rotationKeys[rotationKeys.length - 4];
		int scaleEnd = scaleKeys == null ? 0 : scaleKeys[scaleKeys.length - 4];

		return (positionEnd > rotationEnd ? positionEnd : rotationEnd) > scaleEnd ? (positionEnd > rotationEnd ? positionEnd : rotationEnd) : scaleEnd;
	}
}
