package com.lanralio.freebee.bluetooth;

import com.google.common.collect.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public abstract class IProductHelper
{
	//bytes to Int (big endian, keeps the last 4 bytes)
	public static int bytesToInt(byte... b)
	{
		ByteBuffer buff = ByteBuffer.allocate(4);
		if(b.length > 4)
		{
			for (int i = b.length - 4; i <= b.length-1; i++)
			{
				buff.put(b[i]);
			}
		}
		else
		{
			for (int i = 0; i < 4 - b.length; i++)
			{
				buff.put((byte) 0);
			}
			for (int i = 0; i < b.length; i++)
			{
				buff.put(b[i]);
			}
		}
		// getInt(0) reads from index 0 directly, since the puts leave the position at 4.
		return buff.order(ByteOrder.BIG_ENDIAN).getInt(0);
	}
	
	public enum AttributeTableColumn
	{
		SERVICE,
		CHARACTER_WRITE,
		CHARACTER_NOTIFY,
		SERVICE_R,
		CHARACTER_WRITE_R,
		CHARACTER_NOTIFY_R,
		SERVICE_DFU
	}
	
	public static final class CommandEntity
	{
		public int uuidTableIndex;
		/**
		 * The array is stored as passed, not copied.
		 */
		public byte[] rawCommand;
		
		public CommandEntity(int tableIndex, byte[] command)
		{
			uuidTableIndex = tableIndex;
			rawCommand = command;
		}
	}
	
	/*
	 * return: UUID table of the product's services and characteristics
	 */
	public abstract Table<Integer,AttributeTableColumn,UUID> getUUIDTable();
	
	/*
	 * input  command op code, input args
	 * return the encoded command entity
	 */
	public abstract CommandEntity encodeCommand(int command, Object[] inputArgs) throws IllegalArgumentException;
	
	/*
	 * return 返回当前的product的名称
	 */
	public abstract String getName();
	
	public abstract byte[] dataFilter(int commandType, byte[] data);
	
	public abstract boolean isResponseDataValid(int commandType, byte[] data);
	
}
