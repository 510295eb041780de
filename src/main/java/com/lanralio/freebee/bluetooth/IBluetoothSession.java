/*
 * Declares the operations a Bluetooth session exposes: creating a session bound to a Messenger,
 * scanning for and picking a device, connecting over BLE, and sending commands that read or change
 * band settings and pull step, swim, run, sleep, alarm and event data. Every member is abstract,
 * so the concrete subclass owns all protocol and connection state. The command methods return
 * void, so a caller gets nothing back from the call itself. Only the session factory, the two
 * connection checks and getReplyMessenger return values.
 */
package com.lanralio.freebee.bluetooth;

import android.os.Binder;
import android.os.Messenger;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.dao.AccountDao;

import java.util.Date;
import java.util.Map;

/**
 * Extending Binder lets a concrete session be handed out as an IBinder, for example from a bound
 * service's onBind.
 */
public abstract class IBluetoothSession extends Binder
{
	//Session
	public abstract IBluetoothSession newSession(Messenger messenger);
	public abstract void finishService();
	
	//Scan Device
	public abstract void requestScan();
	public abstract void selectScannedDevice(int index);
	public abstract void retrieveDevice();
	
	//Connection 建立与手环的连接
	public abstract void connectBle();
	/**
	 * Bluetooth and Bluetooth LE connection state are queried separately; whether the two can
	 * disagree is left to the implementation.
	 */
	public abstract boolean isBluetoothConnected();
	public abstract boolean isBluetoothLeConnected();
	
	//reply messenger
	public abstract Messenger getReplyMessenger(); 
	
	public abstract void ignoreLastCommnad();
	
	//Command begins 
	public abstract void setupActivityMessenger(Messenger messenger); 
	
	//升级(设定手环进入DFU模式)
	public abstract void setDFUMode();
	   
	//Suspend(设定手环进入省电模式) 
	public abstract void setSuspendMode();
	
	//Battery getBattery
	public abstract void getBatteryProperties(); 
	public abstract void getBattery();
	
	//Time 显示模式(时间显示的格式)
	public abstract void setTimeMode(int timeFormat);
	
	//Time 测量的起始时间
	public abstract void setTime(Date date);
	
	//FirmwareVersion 获取固件版本号
	public abstract void getFirmwareVersion();
	
	//Storage (保存并同步数据)
	public abstract void getWalkDataNow();
	public abstract void getWalkDataHourly(Date date);  //获取指定日期的步数(以小时为单位划分)
	public abstract void getWalkDataDaily(Date date);  //获取指定日期的步数(以天为单位划分)
	   
	public abstract void getDailyAlarm();  //取得每日提示。
	public abstract void setDailyAlarm(int startHour, int minute); //设置每日提示
	public abstract void getScheduleAlarm(int index); //取得行程提示。
	/**
	 * Unlike setDailyAlarm, which takes an hour and a minute, the schedule alarm is addressed by
	 * index and given its time as a single long.
	 */
	public abstract void setScheduleAlarm(int index, int option, long time); //设置行程提示。
	
	//游泳最新 index
	public abstract void getSwimIndex();
	
	//游泳 Interval
	public abstract void getSwimInterval(int intervalCountIndex);
	// 以Interval为单位获取运动数据
	public abstract void getSwimIntervalData(int index); 
	
	//游泳 Interval 支持分泳姿
	public abstract void getSwimSegmentIndex();
	public abstract void getSwimSegmentInterval(int intervalCountIndex);
	public abstract void getSwimSegmentIntervalData(int index); //以Interval为单位获取运动数据
	
	//运动 Interval
	public abstract void getRunIndex(); //运动最新 index
	public abstract void getRunInterval(int intervalCountIndex);
	public abstract void getRunIntervalData(int index);
	  
	
	//睡眠
	public abstract void getSleepTimeDaily(Date date);  
	public abstract void getSleepAwakenedData(Date date);  
	public abstract void getSleepIntervalTime(int index);
	public abstract void getSleepIntervalLatestIndex(); //获取最新的睡眠数据记录的索引
	
	
	//DisplaySetting
	public abstract void getDisplaySetting(Common.DisplaySettingType displayTypeFlag);
	public abstract void setDisplaySetting(Common.DisplaySettingType displayTypeFlag, int x_Value);   
	
	public abstract void setWalkGoal(int percentageValue);  
	public abstract void setReminder(int dailyPartition, int dailyFrequency);
	public abstract void setSwimReminder(int countdownSecond, int intervalSecond);
	public abstract void setPoolLength(int poolLengthSelectIndexCM); 
	public abstract void setLocator(int duration);
	
	//Personal Properties
	public abstract void getPersonalProperties();
	/**
	 * Properties travel as a map from AccountDao.Properties keys to Integer values, so only
	 * integer-valued properties can be sent this way.
	 */
	public abstract void setPersonalProperties(Map<AccountDao.Properties, Integer> personPropertiesMap);	
	
	//设置Event
	public abstract void setEvent(int dataType, Date date);  
	public abstract void getEvent();
	
	//基本数据 setBasicData
	public abstract void setBasicData(int height,int weight,int age,int gender,int stride,int swimGoal);
}
