/*
 * Builds and caches the table and column mapping of a class by reading its declared fields and
 * their annotations through reflection. loadClassMappingInfo walks each declared field once per
 * class. It fills a DBPropertyInfo list, the primary key column and the table name into a
 * DBClassInfo, then stores that in a static HashMap for later calls to return.
 * loadPropertyMappingInfo takes the same path and returns only the property list.
 */
package com.belmetor.getTogether.android.database;

import com.belmetor.getTogether.utility.StringHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class ReflectionHelper {
	/**
	 * Shared by every caller and never cleared, so a class keeps the mapping built on its first
	 * load.
	 */
	private static HashMap<String,DBClassInfo> classMapping =
			 new HashMap<String,DBClassInfo>();//缓存对象mapping信息，每个class只取一次
	
	
	
	public static  DBClassInfo loadClassMappingInfo(Class objType) {
		//类只初始化一次
		DBClassInfo clsInfo =null;
		// The cache key is the fully qualified class name, so classes with the same simple name in
		// different packages get separate entries.
		String tableName=objType.getName();//缓存以class名称为键
		// A cache hit hands back the same DBClassInfo instance, so callers share it and any
		// changes made to it.
		if(classMapping.containsKey(tableName)){
			clsInfo=classMapping.get(tableName);
		}else{
			//创建
			clsInfo =new DBClassInfo();
			
			//前期准备
			ArrayList<DBPropertyInfo> mapInfoList =new ArrayList<DBPropertyInfo>();
			
			//获取内部字段
			for(Field info : objType.getDeclaredFields()){
				DBPropertyInfo property=new DBPropertyInfo();
				//属性伪名
				DBColumnAnotation classAnotation=info.getAnnotation(DBColumnAnotation.class);
				// A field without the annotation is mapped under its own name, with the other
				// settings left at their defaults.
				if(classAnotation!=null){
					//1.设置伪名
					if(!StringHelper.isNullOrEmpty(classAnotation.columnName())){
						property.setColumnName(classAnotation.columnName());
					}else{
						property.setColumnName(info.getName());
					}
					
					//2.设置数据类型
					property.setColumnType(classAnotation.columnType());
					
					//3.设置是否忽略属性
					property.setIgnoredSerailize(classAnotation.ignoredSerailize());
					
					//4.设置是否是主键
					property.setIsPrimaryKey(classAnotation.isPrimaryKey());
					
					//忽略的属性不加入映射
					if(property.isIgnoredSerailize()){
						// Ignored fields are skipped before being added, so they are left out of
						// the list and can never become the primary key.
						continue;
					}
					
				}else{
					//若无注解，则默认columnName为属性名称
					property.setColumnName(info.getName());
				}
				
				property.setField(info);
				
				mapInfoList.add(property);
				
				// If several fields are marked as primary key, each one overwrites the last, so
				// the last one declared wins.
				if(property.getIsPrimaryKey()){
					clsInfo.setPrimaryKey(property.getColumnName());
				}
					
				
			}
			clsInfo.setClassInfo(objType);
			clsInfo.setPropertyInfos(mapInfoList);
			
			//table name
			DBTableAnotation tableAnotation=(DBTableAnotation)objType.getAnnotation(DBTableAnotation.class);
			// For example, class com.x.Meeting with no annotation or an empty tableName gets the
			// table name "Meeting".
			if(tableAnotation!=null&&!StringHelper.isNullOrEmpty(tableAnotation.tableName())){
				clsInfo.setTableName(tableAnotation.tableName());
			}else{
				clsInfo.setTableName(objType.getSimpleName());//默认表名为class 名称
			}

			//保存到缓存
			classMapping.put(tableName, clsInfo);
		}
		
		return clsInfo;
	}
	
	public static  ArrayList<DBPropertyInfo> loadPropertyMappingInfo(Class objType) {
		return loadClassMappingInfo(objType).getPropertyInfos();
	}
	
	
}
