/*
 * Keeps a 3x3 rotation matrix, per-axis scale and translation as separate 12-bit fixed-point
 * fields, and combines them when composing, inverting, exporting or mapping points. Euler angles
 * are cached beside the matrix: setRotation builds the matrix from angles. multiplyAssign,
 * multiply, invertInto and setAxes write the matrix directly and set dirty, so rotate, getAngleY
 * and getRotation first rebuild the angles through recomputeAngles. Each product is shifted right
 * by 12, so translations and vector components must stay below about 2^19 in magnitude for
 * products with 4096-based elements to fit in an int.
 */
package unnamed;

/**
 * An affine transformation with translation, rotation and scaling.
 */
public final class Transform {
	/**
	 * This is a fixed-point scale factor, with 4096 matching a
	 * floating-point value of 1.0. A value of (4096 >> 1) would represent
	 * 0.5, half of the original scale, and a value of (4096 << 1) would be
	 * twice the original size. 
     */
	public int scaleX;
	
	/**
	 * This is a fixed-point scale factor, with 4096 matching a
	 * floating-point value of 1.0. A value of (4096 >> 1) would represent
	 * 0.5, half of the original scale, and a value of (4096 << 1) would be
	 * twice the original size. 
	 */
	public int scaleY;
	
	/**
	 * This is a fixed-point scale factor, with 4096 matching a
	 * floating-point value of 1.0. A value of (4096 >> 1) would represent
	 * 0.5, half of the original scale, and a value of (4096 << 1) would be
	 * twice the original size. 
	 */
	public int scaleZ;
	
	/**
	 * Element of a fixed-point 3x3 matrix. 
	 */
	public int m00;
	
	/**
	 * Element of a fixed-point 3x3 matrix. 
	 */
	private int m10;
	
	/**
	 * Element of a fixed-point 3x3 matrix. 
	 */	
	public int m20;
	
	/**
	 * Element of a fixed-point 3x3 matrix. 
	 */
	private int m01;
	
	/**
	 * Element of a fixed-point 3x3 matrix. 
	 */
	private int m11;
	
	/**
	 * Element of a fixed-point 3x3 matrix. 
	 */
	private int m21;
	
	/**
	 * Element of a fixed-point 3x3 matrix. 
	 */
	public int m02;
	
	/**
	 * Element of a fixed-point 3x3 matrix. 
	 */
	private int m12;
	
	/**
	 * Element of a fixed-point 3x3 matrix. 
	 */
	public int m22;
	
	/**
	 * Component of a fixed-point translation vector. 
	 */
	public int translateX;
	
	/**
	 * Component of a fixed-point translation vector. 
	 */
	public int translateY;	

	/**
	 * Component of a fixed-point translation vector. 
	 */
	public int translateZ;	
	
	
	/**
	 * Angles last given to setRotation or recovered from the matrix. They match the matrix only
	 * while dirty is false.
	 */
	private int angleX, angleY, angleZ;
	/**
	 * Selects which of six axis orders setRotation and recomputeAngles use. Both constructors
	 * leave it at 0, and copyFrom does not change it.
	 */
	private short rotationOrder;
	/**
	 * True once the matrix was written without updating the angles.
	 */
	private boolean dirty;
	
	
	public Transform () {
		reset();
		this.rotationOrder = 0;
	}
	
	public Transform (Transform t) {
		copyFrom(t);
	}
	

	
	/**
	 * Identity: unit scale, identity matrix, zero translation and zero angles, which agree with
	 * each other, so dirty is false.
	 */
	private void reset () {
		scaleZ = 4096;
		scaleY = 4096;
		scaleX = 4096;
		m00 = 4096;
		m01 = 0;
		m02 = 0;
		m10 = 0;
		m11 = 4096;
		m12 = 0;
		m20 = 0;
		m21 = 0;
		m22 = 4096;		
		translateZ = 0;
		translateY = 0;
		translateX = 0;
		angleZ = 0;
		angleY = 0;
		angleX = 0;
		dirty = false;
	}
	
	final public void copyFrom (Transform from) {
		scaleX = from.scaleX;
		scaleY = from.scaleY;
		scaleZ = from.scaleZ;
		m00 = from.m00;
		m10 = from.m10;
		m20 = from.m20;
		m01 = from.m01;
		m11 = from.m11;
		m21 = from.m21;
		m02 = from.m02;
		m12 = from.m12;
		m22 = from.m22;
		translateX = from.translateX;
		translateY = from.translateY;
		translateZ = from.translateZ;
		angleX = from.angleX;
		angleY = from.angleY;
		angleZ = from.angleZ;
		dirty = from.dirty;
	}
	
	/**
	 * Performs matrix multiplication of itself with the given transformation.
	 * The transformation is applied before this
	 * transformation, i.e. it transforms into this transform's frame of
	 * reference, and not the other way around. Combining with the basic
	 * transformations applied by this transform thus emulates calling:
	 * 
	 * this->translate()
	 * this->rotate()
	 * this->scale()
	 * this->multiply()
	 * 
	 * Be careful, when mixing hierarchy and non-affine transformations (e.g.
	 * projecting), the order is important!
	 * 
	 * @param other the child transformation.
	 */
	final public void multiplyAssign (Transform other) {
		// the elements that are overwritten before their last use
		int old00 = m00;
		int old01 = m01;
		int old10 = m10;
		int old11 = m11;
		int old20 = m20;
		int old21 = m21;
	
		// The child's translation is rotated by this matrix before the matrix changes. Each
		// component is then multiplied by this transform's scale on the same axis and added to
		// this translation.
		translateX += (scaleX * (((m00 * other.translateX) >> 12) + ((m01 * other.translateY) >> 12) + ((m02 * other.translateZ) >> 12))) >> 12;
		translateY += (scaleY * (((m10 * other.translateX) >> 12) + ((m11 * other.translateY) >> 12) + ((m12 * other.translateZ) >> 12))) >> 12;
		translateZ += (scaleZ * (((m20 * other.translateX) >> 12) + ((m21 * other.translateY) >> 12) + ((m22 * other.translateZ) >> 12))) >> 12;		
	    scaleX = (scaleX * other.scaleX) >> 12;
	    scaleY = (scaleY * other.scaleY) >> 12;
	    scaleZ = (scaleZ * other.scaleZ) >> 12;
	    
	    // The third column needs no saved copy, since each of m02, m12 and m22 is last read in the
	    // expression that overwrites it. The first two columns are overwritten before later rows
	    // read them.
	    m00 = ((old00 * other.m00) >> 12) + ((old01 * other.m10) >> 12) + ((m02 * other.m20) >> 12);
	    m10 = ((old10 * other.m00) >> 12) + ((old11 * other.m10) >> 12) + ((m12 * other.m20) >> 12);
	    m20 = ((old20 * other.m00) >> 12) + ((old21 * other.m10) >> 12) + ((m22 * other.m20) >> 12);
	    m01 = ((old00 * other.m01) >> 12) + ((old01 * other.m11) >> 12) + ((m02 * other.m21) >> 12);
	    m11 = ((old10 * other.m01) >> 12) + ((old11 * other.m11) >> 12) + ((m12 * other.m21) >> 12);
	    m21 = ((old20 * other.m01) >> 12) + ((old21 * other.m11) >> 12) + ((m22 * other.m21) >> 12);
	    m02 = ((old00 * other.m02) >> 12) + ((old01 * other.m12) >> 12) + ((m02 * other.m22) >> 12);
	    m12 = ((old10 * other.m02) >> 12) + ((old11 * other.m12) >> 12) + ((m12 * other.m22) >> 12);
	    m22 = ((old20 * other.m02) >> 12) + ((old21 * other.m12) >> 12) + ((m22 * other.m22) >> 12);
	    
	    // The cached angles no longer match the new matrix and are rebuilt on the next angle
	    // query.
	    dirty = true;
	}

	
	/**
	 * Same product as multiplyAssign, written into result and returned. result must differ from
	 * this and from other, since their fields are read after result's fields are written.
	 */
	final public Transform multiply (Transform other, Transform result) {
	    result.translateX = translateX + ((scaleX * (((m00 * other.translateX) >> 12) + ((m01 * other.translateY) >> 12) + ((m02 * other.translateZ) >> 12))) >> 12);
	    result.translateY = translateY + ((scaleY * (((m10 * other.translateX) >> 12) + ((m11 * other.translateY) >> 12) + ((m12 * other.translateZ) >> 12))) >> 12);
	    result.translateZ = translateZ + ((scaleZ * (((m20 * other.translateX) >> 12) + ((m21 * other.translateY) >> 12) + ((m22 * other.translateZ) >> 12))) >> 12);
	    
	    result.scaleX = (scaleX * other.scaleX) >> 12;
	    result.scaleY = (scaleY * other.scaleY) >> 12;
	    result.scaleZ = (scaleZ * other.scaleZ) >> 12;	    

	    result.m00 = ((m00 * other.m00) >> 12) + ((m01 * other.m10) >> 12) + ((m02 * other.m20) >> 12);
	    result.m10 = ((m10 * other.m00) >> 12) + ((m11 * other.m10) >> 12) + ((m12 * other.m20) >> 12);
	    result.m20 = ((m20 * other.m00) >> 12) + ((m21 * other.m10) >> 12) + ((m22 * other.m20) >> 12);
	    result.m01 = ((m00 * other.m01) >> 12) + ((m01 * other.m11) >> 12) + ((m02 * other.m21) >> 12);
	    result.m11 = ((m10 * other.m01) >> 12) + ((m11 * other.m11) >> 12) + ((m12 * other.m21) >> 12);
	    result.m21 = ((m20 * other.m01) >> 12) + ((m21 * other.m11) >> 12) + ((m22 * other.m21) >> 12);
	    result.m02 = ((m00 * other.m02) >> 12) + ((m01 * other.m12) >> 12) + ((m02 * other.m22) >> 12);
	    result.m12 = ((m10 * other.m02) >> 12) + ((m11 * other.m12) >> 12) + ((m12 * other.m22) >> 12);
	    result.m22 = ((m20 * other.m02) >> 12) + ((m21 * other.m12) >> 12) + ((m22 * other.m22) >> 12);
	
	    result.dirty = true;
	    
	    return result;
	}


	/**
	 * Only the translation moves; the matrix, scale and dirty flag are untouched.
	 */
	final public void translate (int inX, int inY, int inZ) {
		translateX += inX;
		translateY += inY;
		translateZ += inZ;
	}
	
	final public void setTranslation (int inX, int inY, int inZ) {
		translateX = inX;
		translateY = inY;
		translateZ = inZ;
	}
	
	final public void setTranslationVector (Vector3D2 vector) {
		translateX = vector.x;
		translateY = vector.y;
		translateZ = vector.z;
	}
	
	final public Vector3D2 getTranslationInto (Vector3D2 vector) {
		vector.x = translateX; 
		vector.y = translateY;
		vector.z = translateZ; 
		return vector;
	}
	
	final public Vector3D2 getTranslationCopy () {
		return new Vector3D2(translateX, translateY, translateZ);
	}
	
	/**
	 * Columns of the rotation matrix without scale: column 2 here, and column 1 in getYAxis.
	 */
	final public Vector3D2 getZAxisInto (Vector3D2 vector) {
		vector.x = m02; vector.y = m12; vector.z = m22;
		return vector;
	}
	
	final public Vector3D2 getZAxis () {
		return new Vector3D2(m02, m12, m22);
	}
	
	final public Vector3D2 getYAxis () {
		return new Vector3D2(m01, m11, m21);
	}
	
	/**
	 * Adds the deltas to the current angles, refreshed from the matrix first if dirty, then
	 * rebuilds all nine elements from the sums.
	 */
	final public void rotate (int pitch, int yaw, int roll) {
		if (dirty) {
			recomputeAngles();
			dirty = false;
		}
		pitch += angleX;
		yaw += angleY;
		roll += angleZ;
		
		setRotation(pitch, yaw, roll);
	}
	
	/**
	 * The angles are stored so that later rotate calls and angle getters can use them without
	 * recomputing.
	 */
	final public void setRotation (int anglePitch, int angleYaw, int angleRoll) {	
		angleX = anglePitch;
		angleY = angleYaw;
		angleZ = angleRoll;
		dirty = false;
		
		// sine and cosine of each angle
		int sinX = MathUtil.sin(angleX);
		int sinY = MathUtil.sin(angleY);
		int sinZ = MathUtil.sin(angleZ);
		int cosX = MathUtil.cos(angleX);
		int cosY = MathUtil.cos(angleY);
		int cosZ = MathUtil.cos(angleZ);
		// products that two elements of the same order share
		int prodA, prodB, prodC;
		
		
		// Each case builds a product of the three axis rotations in a different order. Case 0
		// matches Rx·Ry·Rz, so its m02 is sinY and m22 is cosX·cosY. An order outside 0 to 5
		// leaves the matrix unchanged even though the angles were replaced.
		switch (rotationOrder) {
		case 1:
			prodA = cosY * sinZ >> 12;
			prodB = sinY * sinZ >> 12;
			m00 = cosY * cosZ >> 12;
			m01 = -sinZ;
			m02 = cosZ * sinY >> 12;
			m10 = (sinX * sinY >> 12) + (prodA * cosX >> 12);
			m11 = cosZ * cosX >> 12;
			m12 = -(cosY * sinX >> 12) + (prodB * cosX >> 12);
			m20 = -(cosX * sinY >> 12) + (prodA * sinX >> 12);
			m21 = cosZ * sinX >> 12;
			m22 = (cosY * cosX >> 12) + (prodB * sinX >> 12);
			break;
		case 2:
			prodA = cosY * cosZ >> 12;
			prodB = sinX * sinZ >> 12;
			prodC = sinY * cosZ >> 12;
			m00 = prodA + (prodB * sinY >> 12);
			m01 = (prodC * sinX >> 12) - (cosY * sinZ >> 12);
			m02 = cosX * sinY >> 12;
			m10 = cosX * sinZ >> 12;
			m11 = cosX * cosZ >> 12;
			m12 = -sinX;
			m20 = -prodC + (prodB * cosY >> 12);
			m21 = (prodA * sinX >> 12) + (sinY * sinZ >> 12);
			m22 = cosX * cosY >> 12;
			break;
		case 3:
			prodA = sinX * sinY >> 12;
			prodB = cosX * cosY >> 12;
			prodC = cosY * sinX >> 12;
			m00 = cosY * cosZ >> 12;
			m01 = prodA - (prodB * sinZ >> 12);
			m02 = (cosX * sinY >> 12) + (prodC * sinZ >> 12);
			m10 = sinZ;
			m11 = cosX * cosZ >> 12;
			m12 = -(cosZ * sinX >> 12);
			m20 = -(cosZ * sinY >> 12);
			m21 = prodC + ((cosX * sinY >> 12) * sinZ >> 12);
			m22 = prodB - (prodA * sinZ >> 12);
			break;
		case 4:
			prodA = sinX * sinY >> 12;
			prodB = cosY * sinX >> 12;
			m00 = (cosY * cosZ >> 12) - (prodA * sinZ >> 12);
			m01 = -(cosX * sinZ >> 12);
			m02 = (cosZ * sinY >> 12) + (prodB * sinZ >> 12);
			m10 = (prodA * cosZ >> 12) + (cosY * sinZ >> 12);
			m11 = cosX * cosZ >> 12;
			m12 = -(prodB * cosZ >> 12) + (sinY * sinZ >> 12);
			m20 = -(cosX * sinY >> 12);
			m21 = sinX;
			m22 = cosX * cosY >> 12;
			break;
		case 5:
			prodA = sinY * sinZ >> 12;
			prodB = cosZ * sinY >> 12;
			m00 = cosY * cosZ >> 12;
			m01 = (prodB * sinX >> 12) - (cosX * sinZ >> 12);
			m02 = (prodB * cosX >> 12) + (sinX * sinZ >> 12);
			m10 = cosY * sinZ >> 12;
			m11 = (cosX * cosZ >> 12) + (prodA * sinX >> 12);
			m12 = -(cosZ * sinX >> 12) + (prodA * cosX >> 12);
			m20 = -sinY;
			m21 = cosY * sinX >> 12;
			m22 = cosY * cosX >> 12;
			break;
		// If sin of 0 is 0 and cos of 0 is 4096, all-zero angles make this case the identity.
		case 0:
			prodA = cosZ * cosX >> 12;
			prodB = cosZ * sinX >> 12;
			prodC = sinY * sinZ >> 12;
			m00 = cosY * cosZ >> 12;
			m01 = -(cosY * sinZ >> 12);
			m02 = sinY;
			m10 = (prodB * sinY >> 12) + (cosX * sinZ >> 12);
			m11 = prodA - (prodC * sinX >> 12);
			m12 = -(cosY * sinX >> 12);
			m20 = -(prodA * sinY >> 12) + (sinX * sinZ >> 12);
			m21 = prodB + (prodC * cosX >> 12);
			m22 = cosX * cosY >> 12;
			break;
		default: break;
		}
	}
	
	/**
	 * Returns the cached angles as x, y, z, refreshing them first if the matrix changed.
	 */
	private Vector3D2 getRotationInto(Vector3D2 vector) {
		 if (dirty) { 
			 recomputeAngles();
			 dirty = false;
		 }
		 vector.x = angleX; vector.y = angleY;
		 vector.z = angleZ;
		 return vector;
	}
	
	final public int getAngleY () {
		if (dirty) {
			recomputeAngles();
			dirty = false;
		}
		return angleY;
	}
	
	final public Vector3D2 getRotation() {
		return getRotationInto(new Vector3D2());
	}
	
	/**
	 * Reverses setRotation for the current order. The element holding a lone sine gives the middle
	 * angle through asin, and the other two come from atan2 of element pairs that share a cosine
	 * factor. For case 0, -m12 = cosY·sinX and m22 = cosX·cosY, so atan2(-m12, m22) gives angleX
	 * while cosY is positive.
	 */
	private void recomputeAngles() {
		switch (rotationOrder) {
		case 0:	
			angleY = MathUtil.asin(m02);
			// At ±2048 or beyond, the first and last axes line up. The last angle is then set to
			// 0, and the whole remaining turn is read into the first from elements that depend on
			// it alone.
			if (angleY < 2048) {
				if (angleY > -2048) {
					angleX = MathUtil.atan2(-m12, m22);
					angleZ = MathUtil.atan2(-m01, m00);
				} else  {
					angleX = -MathUtil.atan2(m10, m11);
					angleZ = 0;
				}
			} else {
				angleX = MathUtil.atan2(m10, m11);
				angleZ = 0;
			}
			break;
		case 1:
			angleZ = MathUtil.asin(-m01);
			if (angleZ < 2048) {
				if (angleZ > -2048) {
					angleX = MathUtil.atan2(m21, m11);
					angleY = MathUtil.atan2(m02, m00);
				} else  {
					angleX = -MathUtil.atan2(-m20, m22);
					angleY = 0;
				}
			} else {
				angleX = MathUtil.atan2(-m20, m22);
				angleY = 0;
			}
			break;
		case 2:
			angleX = MathUtil.asin(-m12);
			if (angleX < 2048) {
				if (angleX > -2048) {
					angleY = MathUtil.atan2(m02, m22);
					angleZ = MathUtil.atan2(m10, m11);
				} else  {
					angleY = -MathUtil.atan2(-m01, m00);
					angleZ = 0;
				}
			} else {
				angleY = MathUtil.atan2(-m01, m00);
				angleZ = 0;
			}
			break;
		case 3:
			angleZ = MathUtil.asin(m10);
			if (angleZ < 2048) {
				if (angleZ > -2048) {
					angleY = MathUtil.atan2(-m20, m00);
					angleX = MathUtil.atan2(-m12, m11);
				} else  {
					angleY = -MathUtil.atan2(m21, m22);
					angleX = 0;
				}
			} else {
				angleY = MathUtil.atan2(m21, m22);
				angleX = 0;
			}
			break;
		case 4:
			angleX = MathUtil.asin(m21);
			if (angleX < 2048) {
				if (angleX > -2048) {
					angleZ = MathUtil.atan2(-m01, m11);
					angleY = MathUtil.atan2(-m20, m22);
				} else  {
					angleZ = -MathUtil.atan2(m02, m00);
					angleY = 0;
				}
			} else {
				angleZ = MathUtil.atan2(m02, m00);
				angleY = 0;
			}
			break;
		case 5:
			angleY = MathUtil.asin(-m20);
			if (angleY < 2048) {
				if (angleY > -2048) {
					angleZ = MathUtil.atan2(m10, m00);
					angleX = MathUtil.atan2(m21, m22);
				} else  {
					angleZ = -MathUtil.atan2(-m01, m02);
					angleX = 0;
				}
			} else {
				angleZ = MathUtil.atan2(-m01, m02);
				angleX = 0;
			}
			break;
			
		}
	}
	

	/**
	 * Replaces only the scale; the matrix and angles are unaffected, so dirty keeps its value.
	 */
	final public void setScale (int factorX, int factorY, int factorZ) {
		scaleX = factorX;
		scaleY = factorY;
		scaleZ = factorZ;
	}
	
	/**
	 * 16777216 is 4096·4096, so each scale becomes its fixed-point reciprocal: 8192 (2.0) gives
	 * 2048 (0.5). Every scale must be nonzero. result must not be this, because elements such as
	 * m10 are read after result.m01 is written.
	 */
	final public Transform invertInto (Transform result) {
	    result.scaleX = 16777216 / scaleX;
	    result.scaleY = 16777216 / scaleY;
	    result.scaleZ = 16777216 / scaleZ;
	    result.m00 = m00;
	    // The transpose undoes a pure rotation matrix.
	    result.m01 = m10;
	    result.m02 = m20;
	    result.m10 = m01;
	    result.m11 = m11;
	    result.m12 = m21;
	    result.m20 = m02;
	    result.m21 = m12;
	    result.m22 = m22;
	    // The new translation is the negated transposed matrix times the old translation, scaled
	    // per axis by the reciprocal scales.
	    result.translateX = (result.scaleX * (-((result.m00 * translateX) >> 12) - ((result.m01 * translateY) >> 12) - ((result.m02 * translateZ) >> 12))) >> 12;
	    result.translateY = (result.scaleY * (-((result.m10 * translateX) >> 12) - ((result.m11 * translateY) >> 12) - ((result.m12 * translateZ) >> 12))) >> 12;
	    result.translateZ = (result.scaleZ * (-((result.m20 * translateX) >> 12) - ((result.m21 * translateY) >> 12) - ((result.m22 * translateZ) >> 12))) >> 12;
	    
	    result.dirty = true;
	    
	    return result;
	}
	
	/**
	 * The three vectors become the matrix columns, so getZAxis afterwards returns zAxis's
	 * components.
	 */
	final public void setAxes (Vector3D2 xAxis, Vector3D2 yAxis, Vector3D2 zAxis) {
		m00 = xAxis.x;
		m01 = yAxis.x;
		m02 = zAxis.x;
		m10 = xAxis.y;
		m11 = yAxis.y;
		m12 = zAxis.y;
		m20 = xAxis.z;
		m21 = yAxis.z;
		m22 = zAxis.z;
		
		dirty = true;
	}
	
	
	/**
	 * Writes a row-major 3x4 matrix with each scale folded into its column and the translation in
	 * entries 3, 7 and 11. The second and third rows, translation included, are negated, which
	 * flips the output's Y and Z axes.
	 */
	final public void toIntArray(int array[]) {
		array[0] = scaleX * m00 >> 12;
		array[1] = scaleY * m01 >> 12;
		array[2] = scaleZ * m02 >> 12;
		array[3] = translateX;
		array[4] = -(scaleX * m10 >> 12);
		array[5] = -(scaleY * m11 >> 12);
		array[6] = -(scaleZ * m12 >> 12);
		array[7] = -translateY;
		array[8] = -(scaleX * m20 >> 12);
		array[9] = -(scaleY * m21 >> 12);
		array[10] = -(scaleZ * m22 >> 12);
		array[11] = -translateZ;
	}
	
	/**
	 * Same scaled 3x4 layout as toIntArray, but with no row negation.
	 */
	final public String toString () {
		String str = "";
		str += "|\t" + ((scaleX * m00) >> 12) + ",\t" + ((scaleY * m01) >> 12) + ",\t" + ((scaleZ * m02) >> 12) +",\t" + translateX + "\t|\n";
		str += "|\t" + ((scaleX * m10) >> 12) + ",\t" + ((scaleY * m11) >> 12) + ",\t" + ((scaleZ * m12) >> 12) +",\t" + translateY + "\t|\n";
		str += "|\t" + ((scaleX * m20) >> 12) + ",\t" + ((scaleY * m21) >> 12) + ",\t" + ((scaleZ * m22) >> 12) +",\t" + translateZ + "\t|\n";
		return str;
	}
	
	/**
	 * Maps a point through the scaled matrix, then adds the translation. result must differ from
	 * input, since input.x is read again after result.x is written.
	 */
	final public Vector3D2 transformVector (Vector3D2 input, Vector3D2 result) {
		result.x = ((((scaleX * m00) >> 12) * input.x) >> 12) + ((((scaleY * m01) >> 12) * input.y) >> 12) + ((((scaleZ * m02) >> 12) * input.z) >> 12) + translateX;
		result.y = ((((scaleX * m10) >> 12) * input.x) >> 12) + ((((scaleY * m11) >> 12) * input.y) >> 12) + ((((scaleZ * m12) >> 12) * input.z) >> 12) + translateY;
		result.z = ((((scaleX * m20) >> 12) * input.x) >> 12) + ((((scaleY * m21) >> 12) * input.y) >> 12) + ((((scaleZ * m22) >> 12) * input.z) >> 12) + translateZ;
		return result;
	}
	
	/**
	 * Applies only the rotation matrix, with no scale or translation. The count comes from
	 * results, so inputs needs at least as many entries, and every results entry must exist.
	 */
	final public Vector3D2 [] transformVectors (Vector3D2 inputs[], Vector3D2 results[]) {
		for (int i = results.length-1; i >= 0; i--) {
			results[i].x = (m00 * inputs[i].x >> 12) + (m01 * inputs[i].y >> 12) + (m02 * inputs[i].z >> 12);
			results[i].y = (m10 * inputs[i].x >> 12) + (m11 * inputs[i].y >> 12) + (m12 * inputs[i].z >> 12);
			results[i].z = (m20 * inputs[i].x >> 12) + (m21 * inputs[i].y >> 12) + (m22 * inputs[i].z >> 12);
		}
		return results;
	}

	/**
	 * Maps a point back through the inverse, in place. It computes the same reciprocal scales and
	 * translation as invertInto, but without a second Transform, so every scale must be nonzero.
	 */
	final public Vector3D2 inverseTransformVector(Vector3D2 vector) {
		int invScaleX, invScaleY, invScaleZ, invTranslateX, invTranslateY, invTranslateZ;
		invScaleX = 16777216 / scaleX;
		invScaleY = 16777216 / scaleY;
		invScaleZ = 16777216 / scaleZ;
		invTranslateX = (invScaleX * (-((m00 * translateX) >> 12) - ((m10 * translateY) >> 12) - ((m20 * translateZ) >> 12))) >> 12;
		invTranslateY = (invScaleY * (-((m01 * translateX) >> 12) - ((m11 * translateY) >> 12) - ((m21 * translateZ) >> 12))) >> 12;
		invTranslateZ = (invScaleZ * (-((m02 * translateX) >> 12) - ((m12 * translateY) >> 12) - ((m22 * translateZ) >> 12))) >> 12;

		 // The components are copied first because vector is overwritten one component at a time.
		 int x = vector.x;
		 int y = vector.y;
		 int z = vector.z;
            
		// Reading the elements with swapped indices applies the transposed matrix, then the
		// reciprocal scale of each column.
		vector.x = ((((invScaleX * m00) >> 12) * x) >> 12) + ((((invScaleY * m10) >> 12) * y) >> 12) + ((((invScaleZ * m20) >> 12) * z) >> 12) + invTranslateX;
        vector.y = ((((invScaleX * m01) >> 12) * x) >> 12) + ((((invScaleY * m11) >> 12) * y) >> 12) + ((((invScaleZ * m21) >> 12) * z) >> 12) + invTranslateY;
        vector.z = ((((invScaleX * m02) >> 12) * x) >> 12) + ((((invScaleY * m12) >> 12) * y) >> 12) + ((((invScaleZ * m22) >> 12) * z) >> 12) + invTranslateZ;
        return vector;		
    }
}
