package com.selvora;

/**
 * A queue-like structure that provides a circular array of data, that
 * also automatically grows the underlying store when needed.
 *
 */
public final class RingBuffer implements Cloneable {

  /** the index of the head element. */
  private int head;
  /** the index of the tail element. */
  private int tail;
  /** the number of elements in the buffer. */
  private int count;

  /**
   * the underlying data array.
   */
  private byte[] data;

  /** where the head was marked for a reset. */
  private int markHead;
  /** where the tail was marked for a reset. */
  private int markTail;
  /** the number of elements marked for a reset. */
  private int markCount;

  /**
   * a default constructor, no context is needed for this.
   */
  public RingBuffer() {
    // Starts with 1024 bytes; the store doubles whenever more room is needed.
    this(1024);
  }

  /**
   * a constructuor that accepts the initial size in bytes.
   *
   * @param capacity the initial size in bytes
   */
  private RingBuffer(final int capacity) {
    // A head of -1 marks an empty buffer; put and putRange set it to 0 on the first write.
    head = -1;
    tail = 0;
    count = 0;
    data = new byte[capacity];
  }

  /**
   * a constructor that is initialized with some data.
   *
   * @param bytes the initial contents of the buffer
   * @param count the number of bytes to put in the buffer
   */
  public RingBuffer(final byte[] bytes, final int count) {
    this(count);
    putRange(bytes, 0, count);
  }

  /**
   * reads the data from the buffer without removing it.
   *
   * @param index the index in the buffer
   * @return the data at the index
   */
  private byte peek(final int index) {
    if (index >= count) {
      throw new IllegalArgumentException("index " + index
                                         + " is >= queue size " + count);
    }
    // Wraps the logical index onto the array, e.g. length 8, head 6, index 3 reads slot 1.
    final int realIndex = (head + index) % data.length;
    return data[realIndex];
  }

  /**
   * moves the data from the buffer into an array.
   *
   * @param array the array to copy to
   * @param amount the amount of data to copy
   * @return the number of elements copied
   */
  private int readInto(final byte[] array, final int amount) {
    int a;
    if (amount == 0) {
      a = 0;
    } else {
      // Reading from an empty buffer is an error only when bytes are asked for; amount 0 returns 0
      // at once.
      if (count == 0) {
        throw new
                ArrayIndexOutOfBoundsException(-1);
      }

      a = amount;

      if (amount > count) {
        a = count;
      }

      // Copies in at most two pieces, e.g. length 8, head 6, a = 5: slots 6-7 go first, then slots
      // 0-2 land at array offset 2.
      int part = data.length - head;
      if (a < part) {
        part = a;
      }
      System.arraycopy(data, head, array, 0, part);
      if (part < a) {
        System.arraycopy(data, 0, array, 0 + part, a - part);
      }
    }
    count -= a;
    // Draining the last byte restores the empty markers so the next write starts again at slot 0.
    if (count == 0) {
      head = -1;
      tail = 0;
    } else {
      head = (head + a) % data.length;
    }
    return a;
  }

  /**
   * the free space in the buffer before it has to grow.
   *
   * @return the amount of free space
   */
  private int freeSpace() {
    return data.length - count;
  }

  /**
   * grows the underlying data buffer.
   */
  private void grow() {
    // In the wrapped case the head segment moves up by the old length, e.g. length 4, head 2, tail
    // 2 becomes length 8 with head 6 and tail 2.
    final byte[] newQueue = new byte[Math.max(data.length * 2, 1)];
    if (head == -1) {
      /* an empty array */
      data = newQueue;
    } else if (tail > head) {
      /* contiguous from the start */
      System.arraycopy(data, head, newQueue, head, tail - head);
      data = newQueue;
    } else {
      /* wrapped around */
      System.arraycopy(data, head, newQueue,
              head + data.length, data.length - head);
      System.arraycopy(data, 0, newQueue, 0, tail);
      // a mark taken at this head moves with the segment, and so does its tail if it lay there too
      if (markHead == head) {
        if (markTail > markHead) {
          markTail += data.length;
        }
        markHead += data.length;
      }
      head += data.length;
      data = newQueue;
    }
  }

  /**
   * marks the current offsets for a later reset.
   */
  public void mark() {
    // Only the indices are saved; reset reads whatever bytes sit in data at those indices.
    markHead = head;
    markTail = tail;
    markCount = count;
  }

  /**
   * puts an object into the ring buffer.
   *
   * @param b the object to put into the array
   */
  public void put(final byte b) {
    // Grows only when full, so slot tail is always free when it is written.
    if (freeSpace() == 0) {
      grow();
    }
    data[tail] = b;
    if (head == -1) {
      head = 0;
    }
    tail = (tail + 1) % data.length;
    count++;
  }

  /**
   * puts all values in another ring buffer into this ring buffer.
   *
   * @param v the buffer that contains values to add to the ring buffer
   */
  public void putAll(final RingBuffer v) {
    if (v.count == 0) {
      return;
    }
    RingBuffer other = v;
    /* clone the queue in case the parameter is this */
    if (v == this) {
      // Reading from this buffer while putRange grows and fills it would change the source
      // mid-copy, so a copy is read instead.
      other = (RingBuffer) v.clone();
    }

    // The first piece runs from head to the end of the array; any rest sits in slots 0 to tail.
    int part = other.data.length - other.head;
    if (other.count < part) {
      part = other.count;
    }
    putRange(other.data, other.head, part);
    if (part < other.count) {
      putRange(other.data, 0, other.tail);
    }
  }

  /**
   * puts all these values in the ring buffer.
   *
   * @param array the objects to insert
   */
  public void putBytes(final byte[] array) {
    putRange(array, 0, array.length);
  }

  /**
   * puts all these values in the ring buffer.
   *
   * @param array the objects to insert
   * @param offset the offset to start reading
   * @param count the number to read
   */
  public void putRange(final byte[] array,
                       final int offset, final int count) {
    if (count == 0) {
      return;
    }

    // May double several times, e.g. length 4 holding 3 with 10 to add grows to 8 (5 free), then
    // to 16 (13 free).
    while (freeSpace() < count) {
      grow();
    }

    // When count equals free, the first copy takes everything and tail wraps to 0.
    int free = data.length - tail;
    if (free > count) {
      System.arraycopy(array, offset, data, tail, count);
    } else {
      System.arraycopy(array, offset, data, tail, free);
    }
    if (count > free) {
      System.arraycopy(array, offset + free, data, 0, count - free);
    }
    if (head == -1) {
      head = 0;
    }
    tail = (tail + count) % data.length;
    this.count += count;
  }

  /**
   * moves the data from the buffer into an array.
   *
   * @param array the array to copy to
   * @return the number of elements copied
   */
  public int readBytes(final byte[] array) {
    return readInto(array, array.length);
  }

  /**
   * resets to the last marked offsets.
   */
  public void reset() {
    head = markHead;
    tail = markTail;
    count = markCount;
  }

  /**
   * take something off the front of the queue.
   *
   * @return the byte at the front of the queue
   */
  public byte take() {
    // After the last byte the empty markers are restored, as in readInto.
    final byte obj = data[head];
    if (count == 1) {
      head = -1;
      tail = 0;
    } else {
      head = (head + 1) % data.length;
    }
    count--;
    return obj;
  }

  /**
   * clones this buffer.
   *
   * @return a copy of this buffer, or null if it cannot be cloned
   */
  public Object clone() {
    try {
      final RingBuffer v = (RingBuffer) super.clone();
      // The array is copied so the clone and this buffer never share storage.
      v.data = (byte []) data.clone();
      return v;
    } catch (CloneNotSupportedException e) {
      // Not expected, since this class implements Cloneable.
      return null;
    }
  }

  /**
   * removes all data from the buffer and returns it as a simple array.
   *
   * @return an array of objects in the ring buffer
   */
  public byte[] toArray() {
    // Drains the buffer; on an empty buffer it returns an empty array without throwing.
    final byte[] copy = new byte[count];
    readInto(copy, copy.length);
    return copy;
  }

  /**
   * the number of elements in the buffer.
   *
   * @return the number of elements
   */
  public int size() {
    return count;
  }

  /**
   * removes all elements from the buffer.
   */
  public void clear() {
    // The stored bytes are left in place; only the indices are reset.
    head = -1;
    tail = 0;
    count = 0;
  }

  /**
   * the standard toString() method for the buffer.
   *
   * @return a string representation of the buffer
   */
  public String toString() {
    String result;
    if (count == 0) {
      result = "[]";
    } else {
      final StringBuffer sb = new StringBuffer();
      sb.append('[');
      // The mask prints each byte as unsigned hex without padding, e.g. -1 as "ff" and 5 as "5".
      sb.append(Integer.toHexString(peek(0) & 0xff));
      for (int i = 1; i < count; i++) {
        sb.append(',').append(Integer.toHexString(peek(i) & 0xff));
      }
      result = sb.append("]").toString();
    }
    return result;
  }
}
