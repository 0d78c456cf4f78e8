/*
 * Builds exponent and logarithm tables for a binary Galois field of the given size from a
 * primitive polynomial. It multiplies nonzero elements by adding their logarithms modulo size - 1.
 * Six fields are prebuilt as static instances.
 */
package app.galois;

public final class GaloisField
{
	public GaloisField(int primitivePoly, int size, int generatorBase)
	{
		this.primitivePoly = primitivePoly;
		this.size = size;
		this.generatorBase = generatorBase;
		this.expTable = new int[size];
		this.logTable = new int[size];
		// Build the exponent table by repeated doubling, reducing by the primitive polynomial
		int x = 1;
		for (int i = 0; i < size; i++)
		{
			this.expTable[i] = x;
			x <<= 1;
			// Example for GF_16 with 0x13: x runs 1, 2, 4, 8, then 16 reaches the size. It becomes
			// (16 ^ 0x13) & 15 = 3, so expTable[4] is 3.
			if (x >= size)
			{
				x = (x ^ primitivePoly) & (size - 1);
			}
		}
		// Only the nonzero powers get a logarithm. Zero has none, which is why multiply returns
		// early for it.
		for (int i = 0; i < (size - 1); i++)
		{
			this.logTable[this.expTable[i]] = i;
		}
		this.zero = new GaloisPolynomial(this, new int[]{ 0 });
		new GaloisPolynomial(this, new int[]{ 1 });
	}

	public int multiply(int a, int b)
	{
		if (a == 0 || b == 0)
		{
			return 0;
		}
		// Example in GF_16: multiply(2, 8) adds logs 1 and 3, giving expTable[4] = 3.
		return this.expTable[(this.logTable[a] + this.logTable[b]) % (this.size - 1)];
	}

	@Override
	public String toString()
	{
		return "GF(0x" + Integer.toHexString(this.primitivePoly) + ',' + this.size + ')';
	}

	public static final GaloisField GF_4096 = new GaloisField(0x1069, 4096, 1);

	public static final GaloisField GF_1024 = new GaloisField(0x409, 1024, 1);

	public static final GaloisField GF_64 = new GaloisField(67, 64, 1);

	public static final GaloisField GF_16 = new GaloisField(0x13, 16, 1);

	public static final GaloisField GF_256_BASE0 = new GaloisField(285, 256, 0);
	public static final GaloisField GF_256_BASE1 = new GaloisField(301, 256, 1);
	public final int primitivePoly;
	public final int size;
	public final int generatorBase;

	public final int[] expTable;
	public final int[] logTable;
	public final GaloisPolynomial zero;
}
