// Stands for the commons-math3 random generator (Well19937c, seeded with the clock) under the
// obfuscated name RandomOpponentParams.createdAt uses; served by commons-math3 3.6.1.
package ke

typealias d_2 = org.apache.commons.math3.random.Well19937c
