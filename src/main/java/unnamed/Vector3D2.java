/*
 * A mutable 3D integer vector in 12-bit fixed point, where 4096 stands for 1.0. Methods named
 * without a store argument change this vector in place. Methods that take a store argument write
 * the result into that vector and return it, so a caller can reuse objects instead of allocating
 * new ones.
 */
package unnamed;

public final class Vector3D2
{
    public int x, y, z;

    
    public Vector3D2()
    {
	x=y=z=0;
    }

    public Vector3D2(int x, int y, int z)
    {
	this.x = x;
	this.y = y;
	this.z = z;
    }

    public final void copyFrom(Vector3D2 vector)
    {
	this.x = vector.x;
	this.y = vector.y;
	this.z = vector.z;
    }

    public final void set(int x, int y, int z)
    {
	this.x = x;
	this.y = y;
	this.z = z;
    }

    public final int dot(Vector3D2 vector)
    {
	// Each product is widened to long and shifted back to 1.0 = 4096. For example,
	// (4096,0,0)·(2048,0,0) = 2048, which is 0.5.
	return (int)(((long)this.x * vector.x) >> 12)
	    + (int)(((long)this.y * vector.y) >> 12)
	    + (int)(((long)this.z * vector.z) >> 12);
    }

    // right hand rule
    public final Vector3D2 cross(Vector3D2 vector, Vector3D2 store)
    {
        // For example, (4096,0,0) × (0,4096,0) gives (0,0,4096). store must not be this or vector,
        // because x is overwritten before y and z are computed from it.
        store.x = (int)(((long)this.y * vector.z)>>12) - (int)(((long)this.z * vector.y)>>12);
        store.y = (int)(((long)this.z * vector.x)>>12) - (int)(((long)this.x * vector.z)>>12);
        store.z = (int)(((long)this.x * vector.y)>>12) - (int)(((long)this.y * vector.x)>>12);

        return store;
    }

    public final void add(Vector3D2 vector)
    {
	this.x += vector.x;
	this.y += vector.y;
	this.z += vector.z;
    }
    
    public final Vector3D2 difference(Vector3D2 vector, Vector3D2 store)
    {
        store.x = this.x - vector.x;
        store.y = this.y - vector.y;
        store.z = this.z - vector.z;
        
        return store;
    }

    public final void subtract(Vector3D2 vector)
    {
	this.x -= vector.x;
	this.y -= vector.y;
	this.z -= vector.z;
    }

    public final void scale(int scale)
    {
	// scale is fixed point as well, so 2048 halves each component and 8192 doubles it.
	this.x = (int)(((long)scale * this.x) >> 12);
	this.y = (int)(((long)scale * this.y) >> 12);
	this.z = (int)(((long)scale * this.z) >> 12);
    }

    private Vector3D2 normalizeInto(Vector3D2 store)
    {	
        // MathUtil.invSqrt receives the fixed-point squared length. Each component is then
        // multiplied by its result and shifted back by 12 bits.
        int inverseLength = MathUtil.invSqrt
        ( 
        (int)(
        ((long)this.x * this.x >> 12)+
        ((long)this.y * this.y >> 12)+
        ((long)this.z * this.z >> 12)
         )
         );
        
        store.x = (this.x * inverseLength) >> 12;
        store.y = (this.y * inverseLength) >> 12;
        store.z = (this.z * inverseLength) >> 12;
        
        return store;
    }

    public final void normalize()
    {
        normalizeInto(this);
    }

    public final int length()
    {
        // this requires 64bits --> long
        return MathUtil.sqrt(((long) this.x * this.x >> 12) + ((long) this.y * this.y >> 12) + ((long) this.z * this.z >> 12));
    }

    public final String toString()
    {
        return "AEVector3D | " + x + ",\t" + y + ",\t" + z;
    }

}
