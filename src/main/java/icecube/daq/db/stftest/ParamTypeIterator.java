/*
 * Iterator that yields the Integers 1 through 7 in order, one per next() call, after which
 * hasNext() reports false.
 */
package icecube.daq.db.stftest;

import java.util.Iterator;

class ParamTypeIterator implements Iterator {

	private int nextNum = 1;

	/**
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext() {
		return (nextNum <= 7);
	}

	/**
	 * @see java.util.Iterator#next()
	 */
	public Object next() {
		return new Integer(nextNum++);
	}

	/**
	 * @see java.util.Iterator#remove()
	 */
	public void remove() {
		throw new Error("Unimplemented");
	}

}
