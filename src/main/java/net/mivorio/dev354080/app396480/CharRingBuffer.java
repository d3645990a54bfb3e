package net.mivorio.dev354080.app396480;

import java.util.NoSuchElementException;

/** A fixed-capacity ring buffer of characters
 *
 */
public final class CharRingBuffer
{
	/** Character buffer */
	final char[] buffer;
	/** Current index of the buffer head */
	int head;
	/** Current buffer size */
	int size;
	/** Mask of maximum buffer size */
	int mask;

	/** Creates a buffer whose capacity is rounded up to a power of two, with
	 * a minimum of 4
	 *
	 * @param capacity
	 */
	public CharRingBuffer(final int capacity)
	{
		// A capacity below 4 gets 4. Any other capacity rounds up to a power of two, so masking
		// can replace modulo.
		int arrayLength = 4;

		if (capacity >= 4)
		{
			// Spreads the highest set bit of capacity - 1 to the right, then adds 1. For example,
			// 5 gives 4, then 0b111, then 8, while 8 stays 8. A capacity above 2^30 overflows to a
			// negative length.
			arrayLength = capacity - 1;
			arrayLength |= arrayLength >>> 1;
			arrayLength |= arrayLength >>> 2;
			arrayLength |= arrayLength >>> 4;
			arrayLength |= arrayLength >>> 8;
			arrayLength |= arrayLength >>> 16;
			arrayLength++;
		}

		buffer = new char[arrayLength];
		// Because the length is a power of two, index & mask equals index mod length, even for -1
		// (-1 & 7 = 7).
		mask = buffer.length - 1;
		head = 0;
	}

	/**
	 * @return the remaining space in this buffer
	 */
	public final int remainingCapacity()
	{
		return buffer.length - size;
	}

	/**
	 * Pushes the character into the front of the buffer
	 *
	 * @param ch
	 */
	public final void pushFront(final char ch)
	{
		// When the buffer is full, the new head lands on the last character and overwrites it, so
		// the back character is dropped.
		head = head - 1 & mask;
		buffer[head] = ch;
		if (size != buffer.length)
		{
			size++;
		}
	}

	/**
	 * @param suffix
	 * @return true if the buffer ends with the given sequence
	 */
	public final boolean endsWithSequence(final CharSequence suffix)
	{
		if (size < suffix.length())
		{
			return false;
		}

		final int length = suffix.length();
		final int mask = this.mask;
		// This is the start of the last length characters. An empty sequence always matches.
		int index = head + size - length & mask;
		for (int i = 0; i < length; i++)
		{
			if (buffer[index + i & mask] != suffix.charAt(i))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @param suffix
	 * @return true if the buffer ends with the given characters
	 */
	public final boolean endsWithChars(final char[] suffix)
	{
		if (size < suffix.length)
		{
			return false;
		}

		final int length = suffix.length;
		final int mask = this.mask;
		int index = head + size - length & mask;
		for (int i = 0; i < length; i++)
		{
			if (buffer[index + i & mask] != suffix[i])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes a character from the front of the buffer
	 *
	 * @return the character at the buffer front
	 */
	public final char popFront()
	{
		// An empty buffer throws here, while the peek methods return 0.
		if (size == 0)
		{
			throw new NoSuchElementException();
		}

		// Read the value at the head of the queue and increment the head
		// position
		final char result = buffer[head];

		head = head + 1 & mask;
		size--;
		return result;
	}

	/**
	 * Adds a single character to the end of the buffer, overwriting the
	 * front character when the buffer is full
	 *
	 * @param ch
	 * @return always true
	 */
	public final boolean addLast(final char ch)
	{
		// When the buffer is full, index equals head, so the front character is overwritten and
		// head moves forward by one.
		int index = head + size & mask;
		buffer[index] = ch;
		if (size == buffer.length)
		{
			head = head + 1 & mask;
		}
		else
		{
			size++;
		}
		return true;
	}

	/**
	 * @return the character at the front of the buffer without removing it
	 */
	public final char peekFront()
	{
		// Returns char 0 when empty, which looks the same as a stored '\0'.
		return size == 0 ? 0 : buffer[head];
	}

	/**
	 * @return the character at the end of the buffer without removing it
	 */
	public final char peekBack()
	{
		return size == 0 ? 0 : buffer[head + size - 1 & mask];
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString()
	{
		final char[] array = new char[size];
		if (size > 0)
		{
			// tail is one past the last character, wrapped. When full, tail equals head. For
			// example, with length 8, head 6 and size 4, tail is 2, so 2 characters are copied
			// from 6 and then 2 from 0.
			final int tail = head + size & mask;
			if (head < tail)
			{
				System.arraycopy(buffer, head, array, 0, size);
			}
			else
			{
				if (head == 0)
				{
					System.arraycopy(buffer, 0, array, 0, size);
				}
				else if (head >= tail)
				{
					final int headSize = buffer.length - head;
					System.arraycopy(buffer, head, array, 0, headSize);
					System.arraycopy(buffer, 0, array, headSize, tail);
				}
			}
		}
		return new String(array);
	}
}
