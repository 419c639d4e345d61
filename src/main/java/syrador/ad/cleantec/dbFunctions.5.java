package syrador.ad.cleantec;

/**
 * Lookup helpers that build SQL as strings and run them through _app.dbHelp(). Every method
 * catches any exception, logs it under its own name and returns its default (false, 0 or ""), so
 * callers cannot tell a failed query from a missing row.
 */
public class dbFunctions {
	
	/**
	 * Route code that narrows the pending counts; only values above 0 add a filter.
	 */
	private int _filtroRecorrido = 0;
	private CleanTECApp _app ;
	
	/**
	 * True only when the site type's PadreObligatorio is exactly 1. Null or empty input returns
	 * false without a query.
	 */
	public boolean TipoSitio_PadreObligatorio( String tipoSitio  ) {
		
    	boolean  Result = false;    
    	
    	if ( tipoSitio == null ) {
		
    		return Result;
    		
		}
		
	    try {
	    	
		    if ( tipoSitio.equals("")  ) {
				
				return Result;
			
			}
	    		    		    	
		    	String pSql = "" ;
		    	
		    	pSql = "SELECT TS.PadreObligatorio FROM TiposSitios AS TS ";
		    	pSql += " WHERE TS.PadreObligatorio > 0";
				// Single quotes are doubled so the code stays one SQL literal, e.g. O'B becomes
				// 'O''B'.
				pSql += " AND TS.Codigo = '" + tipoSitio.replace( "'", "''") + "' ";
				
				Integer resul =  _app.dbHelp().ExecuteScalar_Int( pSql );
				
				if (  resul!= null ) { 	
			
					// The WHERE already drops values of 0 or less, and this check also rejects 2
					// and above.
					if ( resul == 1 ) {
						
						Result = true;
						
					}			
			
				}	
		    
	    } catch( Exception e ) {
	    	
	    	 _app.Log().LogError( "Error dbFunctions.TipoSitio_PadreObligatorio." , e );
	    	
	    }

		return Result;
		
	}
    
	/**
	 * True only when TraspasoActivos is exactly 1 for the service type; codes of 0 or less return
	 * false without a query.
	 */
	public boolean EsTraspaso_TipoServicio( int tipoServicio  ) {
		
    	boolean  Result = false;    
		
	    if ( tipoServicio <= 0  ) {
			
			return Result;
		
		}
		
	    try {

		    	String pSql = "" ;
		    	
		    	pSql += " SELECT TraspasoActivos ";
		    	pSql += " FROM TiposServicios ";
		    	pSql += " WHERE TraspasoActivos > 0";
				pSql += " AND CodigoInterno = ";
				pSql += String.valueOf( tipoServicio ) ;
				
				Integer resul =  _app.dbHelp().ExecuteScalar_Int( pSql );
				
				if (  resul!= null ) { 	
			
					if ( resul == 1 ) {
						
						Result = true;
						
					}			
			
				}	
		    
	    } catch( Exception e ) {
	    	
	    	 _app.Log().LogError( "Error dbFunctions.EsTraspaso_TipoServicio." , e );
	    	
	    }

		return Result;
		
	}
    
	
	/**
	 * Returns 0 when the service type has no row or its Periodicidad is 0 or less, since the WHERE
	 * filters those out.
	 */
	public int Periodicidad_TipoServicio( int tipoServicio  ) {
		
    	int  Result = 0;    
		
	    if ( tipoServicio <= 0  ) {
			
			return Result;
		
		}
		
	    try {
		    	
		    	String pSql = "" ;
		    	
		    	pSql += " SELECT Periodicidad ";
		    	pSql += " FROM TiposServicios ";
		    	pSql += " WHERE Periodicidad > 0";
				pSql += " AND CodigoInterno = ";
				pSql += String.valueOf( tipoServicio ) ;
				
				Integer resul =  _app.dbHelp().ExecuteScalar_Int( pSql );
				
				if (  resul!= null ) { 	
			
					Result = resul.intValue();
			
				}	
		    
	    } catch( Exception e ) {
	    	
	    	 _app.Log().LogError( "Error dbFunctions.Periodicidad_TipoServicio." , e );
	    	
	    }

		return Result;
		
	}
	
	/**
	 * Starts from the service type's count and replaces it with the per-site-type count when one
	 * exists.
	 */
	public int NumFotosOblig_TipoServicio( int tipoServicio , String tipoSitio ) {
		
    	int  Result = 0;    
		
	    if ( tipoServicio <= 0  ) {
			
			return Result;
		
		}		   
		
	    try {

	    	String pSql = "" ;

	    	pSql += " SELECT NumFotosOblig ";
	    	pSql += " FROM TiposServicios ";
	    	pSql += " WHERE NumFotosOblig > 0";
			pSql += " AND CodigoInterno = ";
			pSql += String.valueOf( tipoServicio ) ;

			Integer resul =  _app.dbHelp().ExecuteScalar_Int( pSql );

			if (  resul!= null ) { 	

				Result = resul.intValue();

			}	
			
			// This query runs second so it takes precedence. It has no "> 0" filter, so a stored 0
			// here overrides a positive service-level count.
			if ( tipoSitio != null  ) {		

				if ( ! tipoSitio.equals("")  ) {
					
					pSql = " SELECT NumFotosOblig";
					pSql += " FROM TiposServicios_NumFotos ";
					
					pSql += " WHERE TipoServicio = " + String.valueOf( tipoServicio ) ;
			    	pSql += "   AND TipoSitio = '" + tipoSitio.replace( "'", "''");
			    	pSql += "' ";
						
					Integer resul2 =  _app.dbHelp().ExecuteScalar_Int( pSql );
					
					if (  resul2!= null ) { 	
				
						Result = resul2.intValue();
				
					}
					
				}
				
			}
	      
	    } catch( Exception e ) {
	    	
	    	 _app.Log().LogError( "Error dbFunctions.NumFotosOblig_TipoServicio." , e );
	    	
	    }

		return Result;
		
	}   
	
	
	
	/**
	 * Returns 0 when the type has no row or NumFirmasOblig is 0 or less.
	 */
	public int NumFirmasOblig_TipoServicio( int tipoServicio   ) {
		
    	int  Result = 0;    
		
	    if ( tipoServicio <= 0  ) {
			
			return Result;
		
		}
		
	    try {
		    	
		    	String pSql = "" ;
		    	
		    	pSql += " SELECT NumFirmasOblig ";
		    	pSql += " FROM TiposServicios ";
		    	pSql += " WHERE NumFirmasOblig > 0";
				pSql += " AND CodigoInterno = ";
				pSql += String.valueOf( tipoServicio ) ;
				
				Integer resul =  _app.dbHelp().ExecuteScalar_Int( pSql );
				
				if (  resul!= null ) { 	
			
					Result = resul.intValue();
			
				}	
		    
	    } catch( Exception e ) {
	    	
	    	 _app.Log().LogError( "Error dbFunctions.NumFirmasOblig_TipoServicio." , e );
	    	
	    }

		return Result;
		
	}
    
	
	/**
	 * Counts pending services after applying the terminal's parameter filters and the cEmp_flt_*
	 * filters. Returns 0 on any error.
	 */
	public int CuentaServiciosPendientes() {
		
		int Result = 0 ;
		
		try {
			   
	    	String pSql = "";
	    	
	    	pSql = "SELECT COUNT(*) FROM Servicios_Pendientes AS TR ";
	    	
	    	//Incluimos la tabla de sitios para poder aplicar un filtro por el campo codzona
	    	pSql += " LEFT JOIN Sitios AS ST";
	    	pSql += " ON ST.CodigoInterno = ";
	    	pSql += "TR.CodigoSitio ";
	    	
	    	// This always-present condition lets every optional filter below start with " AND ".
	    	pSql = pSql + " WHERE TR.NumeroServicio <> ";
	    	pSql = pSql + String.valueOf(0) + " ";
	    	
	    	
	    	if ( ValorBooleanoParametro( SqlKeys.Term_FiltServPendHorEmpleado ) ) {
	    		
		    	pSql += SqlFiltroHorarioEmpleado();
		    	
	    	}
	    	
	    	// The employee filter applies unless Term_NoFiltSvcPend_LoginEmpld is set, and then
	    	// only when employees are identified or login is required.
	    	if (  ! ValorBooleanoParametro(SqlKeys.Term_NoFiltSvcPend_LoginEmpld)  ) {
	    		
	    		if ( ValorBooleanoParametro( SqlKeys.Term_IdentificarEmpleado ) 
	    			|| ValorBooleanoParametro( SqlKeys.Terminales_LoginRequerido )	 ) {
	    			
	    			int mCodigoEmpleado = ValorIntParametro( SqlKeys.Term_CodEmpleado );
	    			
	    			if ( mCodigoEmpleado > 0 ) {
	    				
	    				// Keeps unassigned rows (employee 0) next to the employee's own. For
	    				// employee 7 this adds "AND ( TR.CodigoEmpleado = 0 OR TR.CodigoEmpleado =
	    				// 7 )".
	    				pSql = pSql + " AND ";
	    				
	    				pSql = pSql + "( TR.CodigoEmpleado = ";
	    				pSql = pSql + String.valueOf(0) + " ";
	    				
	    				pSql = pSql + "OR TR.CodigoEmpleado = " ;
	    				pSql = pSql + String.valueOf( mCodigoEmpleado  ) + " ) " ;
	    				
	    			}
	    			
	    		}
	    		
	    	}
	    	
	    	
	    	if ( _filtroRecorrido > 0 ) {
	    		
	    		// With this parameter the route is matched on the service's own CodigoRecorrido.
	    		// Otherwise the service's site must belong to the route, optionally restricted to
	    		// the route's service types.
	    		if ( ValorBooleanoParametro( SqlKeys.Term_FiltSvcPend_RecorridoAsignado ) ) {
	    			
	    			pSql = pSql + " AND ";
	    			
	    			pSql = pSql + "TR.CodigoRecorrido = ";
	    			pSql = pSql + String.valueOf( _filtroRecorrido ) ; 
	    			
	    		} else {
	    			
	    			pSql = pSql + " AND ";
	    			
	    			pSql = pSql + "TR.CodigoSitio" ;
	    			pSql = pSql + " IN ( SELECT CodigoSitio" ;
	    			pSql = pSql + " FROM RecorridosLin";
	    			
	    			pSql = pSql + " WHERE CodigoRecorrido = ";
	    			pSql = pSql + String.valueOf( _filtroRecorrido ) ; 
	    			pSql = pSql + " ) ";
	    			
	    			String mFiltroTipos = GetTiposServiciosRecorrido( _filtroRecorrido ) ;
	    			
	    			if ( ! mFiltroTipos.equals("") ) {
	    				
	    				pSql = pSql + " AND ";
	    				
	    				pSql = pSql + "TR.TipoServicio IN" ;
		    			pSql = pSql + " ( " + mFiltroTipos + " ) ";
	    				
	    			}
	    			
	    		}
	    		
	    	}
	    			    	
	    	// A list of service types in the parameter. Separators ";" and spaces are normalised,
	    	// and entries that are not numeric are dropped. For example "3; 5;x" gives "3, 5".
	    	String mFiltroTiposServicio = _app.dbFunc().ValorParametro( SqlKeys.Term_TipServ_Filtrar_ServPend ).trim();
	    	
	    	if ( ! mFiltroTiposServicio.equals("") ){	    		
	    		
	    		mFiltroTiposServicio = mFiltroTiposServicio.replace(";" , ",") ;
	    		mFiltroTiposServicio = mFiltroTiposServicio.replace(" " , "");
	    				    		
	    		String [] mListaTipos = mFiltroTiposServicio.split( "," ) ;
	    		
	    		String TipoTxt = "";
	    		String mListaTiposNumericos = "";
	    		
	    		for ( String mTipoServ : mListaTipos ) {
	    			
	    			if ( _app.isNumeric(mTipoServ) ){
	    				
	    				TipoTxt = mTipoServ;
	    						    				
	    				if (  ! mListaTiposNumericos.equals("") ) {
	    					
	    					mListaTiposNumericos += ", ";
	    					
	    				}
	    				
	    				mListaTiposNumericos +=  TipoTxt ;
	    				    				
	    			}
	    			
	    		}
	    		
	    		// If every entry was dropped, no type filter is added, rather than an empty IN
	    		// list.
	    		if ( !  mListaTiposNumericos.equals("") ) {
	    			
	    			pSql = pSql + " AND TR.TipoServicio IN";
	    			pSql = pSql + " "  ;
	    			pSql = pSql + "( "  + mListaTiposNumericos + " ) ";
	    			
	    		}
	    		
	    	}	
	    	
	    	// The cEmp_flt_* values are inserted into the SQL as they are returned, so they must
	    	// already be comma-separated SQL values.
	    	if ( ! cEmp_flt_TiposServicios().equals("") ) {
	    		
	    		pSql += " AND TR.TipoServicio IN";
    			pSql += " "  ;
    			pSql += "( "  + cEmp_flt_TiposServicios() + " ) ";
	    		
	    	}
	    	
	    	if ( ! cEmp_flt_Recorridos().equals("") ) {
	    		
	    		if ( ValorBooleanoParametro( SqlKeys.Term_FiltSvcPend_RecorridoAsignado ) ) {
	    			
	    			pSql += " AND TR.CodigoRecorrido IN ( " 
	    			 	+ cEmp_flt_Recorridos() + " ) ";
	    			
	    		} else {
	    			
	    			pSql += " AND TR.CodigoSitio" ;
	    			pSql += " IN ( SELECT CodigoSitio" ;
	    			pSql += " FROM RecorridosLin";
	    			
	    			pSql += " WHERE CodigoRecorrido";
	    			pSql += " IN ( "  ;
	    			pSql += cEmp_flt_Recorridos()  + " ) ";	    			 
	    			pSql += ") ";
	    			
	    		}
	    	    			    		
	    	}	  
	    	
	    	//filtro por grupos
	    	
	    	if  ( ! cEmp_flt_Areas().equals("") ) {
	    		
	    		// Areas and zones are split on "," only, unlike the parameter list above.
	    		String [] ListaStrings = cEmp_flt_Areas().split(",") ;	    		
	    		
	    		pSql += FiltroSql_StringArray( ListaStrings , "TR"  , "Area" );
	    		
	    	}
	    	
	    	if  ( ! cEmp_flt_Zonas().equals("") ) {
	    		
	    		String [] ListaZonas = cEmp_flt_Zonas().split(",") ;	    		
	    		
	    		// The zone filter refers to the alias ST, which is why Sitios is LEFT JOINed
	    		// above. Removing the join breaks this filter.
	    		pSql += FiltroSql_StringArray( ListaZonas , "TR"  , "CodigoZona" 	,  false  , "ST" , "CodigoZona" );
	    		
	    	}
	    	
	    	Integer	mNumResul =  _app.dbHelp().ExecuteScalar_Int( pSql );
			
			if (  mNumResul!= null ) { 
				
				Result = mNumResul ;
				
			}	
			
		} catch (  Exception ex ) {
			
			 _app.Log().LogError( "Error dbFunctions.CuentaServiciosPendientes." , ex );
			
		}		
		
		return Result ;
		
	}
	
	
	/**
	 * Same filters as CuentaServiciosPendientes except for the type, route and group filters from
	 * cEmp_flt_*. There is no Sitios join here, so a zone filter would need one.
	 */
	public int CuentaPartesServiciosPendientes() {
		
		int Result = 0 ;

		
		try {
			   
	    	String pSql = "";
	    	
	    	pSql = "SELECT COUNT(*) FROM Partes_Servicios_Pendientes AS TR ";
	    	
	    	pSql = pSql + " WHERE TR.Numero <> ";
	    	pSql = pSql + String.valueOf(0) + " ";
	    	
	    	
	    	if ( ValorBooleanoParametro( SqlKeys.Term_FiltServPendHorEmpleado ) ) {
	    		
		    	pSql = pSql + SqlFiltroHorarioEmpleado();
		    	
	    	}
	    	
	    	if (  ! ValorBooleanoParametro(SqlKeys.Term_NoFiltSvcPend_LoginEmpld)  ) {
	    		
	    		if ( ValorBooleanoParametro( SqlKeys.Term_IdentificarEmpleado )
	    			|| ValorBooleanoParametro( SqlKeys.Terminales_LoginRequerido )	 ) {
	    			
	    			int mCodigoEmpleado = ValorIntParametro( SqlKeys.Term_CodEmpleado );
	    			
	    			if ( mCodigoEmpleado > 0 ) {
	    				
	    				pSql = pSql + " AND ";
	    				
	    				pSql = pSql + "( TR.CodigoEmpleado = ";
	    				pSql = pSql + String.valueOf(0) + " ";
	    				
	    				pSql = pSql + "OR TR.CodigoEmpleado = " ;
	    				pSql = pSql + String.valueOf( mCodigoEmpleado  ) + " ) " ;
	    				
	    			}
	    			
	    		}
	    		
	    	}
	    	
	    	
	    	if ( _filtroRecorrido > 0 ) {
	    		
	    		if ( ValorBooleanoParametro( SqlKeys.Term_FiltSvcPend_RecorridoAsignado ) ) {
	    			
	    			pSql = pSql + " AND ";
	    			
	    			pSql = pSql + "TR.CodigoRecorrido = ";
	    			pSql = pSql + String.valueOf( _filtroRecorrido ) ; 
	    			
	    		} else {
	    			
	    			pSql = pSql + " AND ";
	    			
	    			pSql = pSql + "TR.CodigoSitio" ;
	    			pSql = pSql + " IN ( SELECT CodigoSitio" ;
	    			pSql = pSql + " FROM RecorridosLin";
	    			
	    			pSql = pSql + " WHERE CodigoRecorrido = ";
	    			pSql = pSql + String.valueOf( _filtroRecorrido ) ; 
	    			pSql = pSql + " ) ";
	    			
	    			String mFiltroTipos = GetTiposServiciosRecorrido( _filtroRecorrido ) ;
	    			
	    			if ( ! mFiltroTipos.equals("") ) {
	    				
	    				pSql = pSql + " AND ";
	    				
	    				pSql = pSql + "TR.TipoServicio IN" ;
		    			pSql = pSql + " ( " + mFiltroTipos + " ) ";
	    				
	    			}
	    			
	    		}
	    		
	    	}
	    	
		    	Integer	mNumResul =  _app.dbHelp().ExecuteScalar_Int( pSql );	    	
							
		    	if (  mNumResul!= null ) { 
					
					Result = mNumResul ;
					
				}	
		    			
		} catch (  Exception ex ) {
			
			 _app.Log().LogError( "Error dbFunctions.CuentaPartesServiciosPendientes." , ex );
			
		}		
		
		return Result ;
		
	}
	

	/**
	 * Completed services are filtered only by the cEmp_flt_* values; no schedule, employee or
	 * _filtroRecorrido filter applies.
	 */
	public int CuentaServiciosCompletados() {
		
		int Result = 0 ;

		
		try {
			   
	    	String pSql = "";
	    	
	    	pSql = "SELECT COUNT(*) FROM Servicios_Completados AS TR ";
	    	
	    	//Incluimos la tabla de sitios para poder aplicar un filtro por el campo codzona
	    	pSql += " LEFT JOIN Sitios AS ST";
	    	pSql += " ON ST.CodigoInterno = ";
	    	pSql += "TR.CodigoSitio ";	    	
	    	
	    	pSql = pSql + " WHERE TR.Numero > ";
	    	pSql = pSql + String.valueOf(0) + " ";
	    	
	    	    	
	    	if ( ! cEmp_flt_TiposServicios().equals("") ) {
	    		
	    		pSql += " AND TR.TipoServicio IN";
    			pSql += " "  ;
    			pSql += "( "  + cEmp_flt_TiposServicios() + " ) ";
	    		
	    	}
	    	
	    	if ( ! cEmp_flt_Recorridos().equals("") ) {
	    		
	    		// Route filtering here depends on Term_FiltrarSitios_Recorrido and only uses route
	    		// lines with TipoPunto = 0.
	    		if ( ValorBooleanoParametro( SqlKeys.Term_FiltrarSitios_Recorrido ) ) {
	    			
	    			pSql += " AND TR.CodigoSitio";
	    			pSql += " IN ( SELECT CodigoSitio" ;
	    			pSql += " FROM RecorridosLin";	    			
	    			
	    			pSql += " WHERE TipoPunto = 0";
	    			pSql += " AND ";
	    			
	    			pSql += "CodigoRecorrido";
	    			pSql += " IN ( "  ;
	    			pSql += cEmp_flt_Recorridos()  + " ) ";	    			 
	    			pSql += ") ";
	    			
	    		}
	    		
	    	}
	    	
	    	//filtro por grupos
	    	
	    	if  ( ! cEmp_flt_Areas().equals("") ) {
	    		
	    		String [] ListaStrings = cEmp_flt_Areas().split(",") ;	    		
	    		
	    		pSql += FiltroSql_StringArray( ListaStrings , "TR"  , "Area" );
	    		
	    	}
	    	
	    	if  ( ! cEmp_flt_Zonas().equals("") ) {
	    		
	    		String [] ListaZonas = cEmp_flt_Zonas().split(",") ;	    		
	    		
	    		pSql += FiltroSql_StringArray( ListaZonas , "TR"  , "CodigoZona" 	,  false  , "ST" , "CodigoZona" );
	    		
	    	}
		    	
		    	Integer	mNumResul =  _app.dbHelp().ExecuteScalar_Int( pSql );	
				
		    	if (  mNumResul!= null ) { 
					
					Result = mNumResul ;
					
				}	
				
		} catch (  Exception ex ) {
			
			 _app.Log().LogError( "Error dbFunctions.CuentaServiciosCompletados." , ex );
			
		}		
		
		return Result ;
		
	}
	
	/**
	 * True when the site, or the record RegistroPadre_Sitio returns for it, has an incident whose
	 * first returned Numero is above 0.
	 */
	public boolean Sitio_ConIncidencias( int codigoSitio ) {
		
    	boolean  Result = false;    

		
	    if ( codigoSitio <= 0  ) {
			
			return Result;
		
		}
		
	    try {
		    	
		    	String mSql = "";
		    	
		    	int mCodigoAgrup = _app.dbFunc().RegistroPadre_Sitio(codigoSitio);
		    	
		    	mSql = "SELECT Numero";
				mSql += " FROM Incidencias";
				
				mSql += " WHERE CodigoSitio" ;
				mSql += " = " + String.valueOf(codigoSitio);				
		    	
		    	// The OR joins two conditions on the same column, so it is equivalent to an IN of
		    	// both codes.
		    	if ( mCodigoAgrup > 0 ) {
			    	
			    	mSql += " OR CodigoSitio = ";
					mSql += String.valueOf(mCodigoAgrup);
					
		    	}
		    	
	    		Integer  resul =  _app.dbHelp().ExecuteScalar_Int( mSql );
    			
	    		if (  resul!= null ) {									
	    
	    			if ( resul.intValue() > 0 ) {
	    				
	    				Result = true;
	    				
	    			}
	    			
	    		}
		    
	    } catch( Exception ex ) {
	    	
	    	_app.Log().LogError( "Error dbFunctions.Sitio_ConIncidencias." , ex );
	    	
	    }

		return Result;
	}
		
	/**
	 * Returns "" for codes of 0 or less, unknown codes or errors.
	 */
	public String texto_TipoIncidencia( int codigoTipo ) {
    	
    	String  Result = "";
		
	    if ( codigoTipo <= 0  ) {
			
			return Result;
		
		}
		
	    try {	    	
		    	
		    	String mSql = "";
	    
	    		mSql = " SELECT TI.Descripcion ";
	    		mSql += " FROM TiposIncidencias ";
	    		mSql += "AS TI ";
	    
	    		mSql += "  WHERE TI.CodigoInterno = ";
	    		mSql += String.valueOf(codigoTipo);				
	    			       
				String resul =  _app.dbHelp().ExecuteScalar_String( mSql );
				
				if (  resul!= null ) { 
					
					Result = resul ;
					
				}	
		    
		} catch( Exception ex ) {
				
	    	_app.Log().LogError( "Error dbFunctions.texto_TipoIncidencia." , ex );
	    	
		}
		    
		return Result;
    	
    }
    
    public String texto_CalificacionIncidencia( int codigo ) {
    	
    	String  Result = "";
		
	    if ( codigo <= 0  ) {
			
			return Result;
		
		}
		
	    try {
	    	
	    	String mSql = "";
    
    		mSql = " SELECT TI.Calificacion ";
    		mSql += " FROM CalificacionIncidencias ";
    		mSql += "AS TI ";
    
    		mSql += "  WHERE TI.CodigoInterno = ";
    		mSql += String.valueOf(codigo);				
    			       
			String resul =  _app.dbHelp().ExecuteScalar_String( mSql );
			
			if (  resul!= null ) { 
				
				Result = resul ;
				
			}		    		    
			
	    } catch( Exception ex ) {
	    	
	    	_app.Log().LogError( "Error dbFunctions.texto_CalificacionIncidencia." , ex );
	    	
	    }	    	    	   
	    
	    return Result;
    	
    }
    
    /**
     * Builds "Serie/Numero - Descripcion". A null serie is matched as the text "null", since
     * String.valueOf turns null into that string.
     */
    public String texto_SeguimientoIncidencia( String serie , int numero ) {
    	
    	String  Result = "";
		
	    if ( numero <= 0  ) {
			
			return Result;
		
		}
		
	    try {
	    	 
	    	String mSql = "";
	    	
	    	mSql = " SELECT  ( " ;
	    	mSql += "I.Serie || '/' || ";
	    	mSql += "I.Numero";
	    	mSql += " || ' - ' || ";
	    	mSql += "TI.Descripcion )  " ;
	    	
	    	mSql += "FROM Incidencias ";
	    	mSql += "AS I ";
	    	
	    	// Because of the LEFT JOIN, an incident without a matching type still returns a row.
	    	// In SQL, concatenating with a NULL description gives NULL, so the result is then "".
	    	mSql += " LEFT JOIN TiposIncidencias AS TI";
	    	mSql += " ON I.TipoIncidencia = ";
	    	mSql += "TI.CodigoInterno ";

	    	mSql += " WHERE I.Serie = ";
	    	mSql += "'" ;
	    	mSql += String.valueOf(serie).replace( "'", "''");
	    	mSql += "' AND I.Numero = ";
	    	mSql += String.valueOf(numero);				
	    			       
				String resul =  _app.dbHelp().ExecuteScalar_String( mSql );
				
				if (  resul!= null ) { 
					
					Result = resul ;
					
				}		    		    		    
					    
	    } catch( Exception ex ) {
	    	
	    	_app.Log().LogError( "Error dbFunctions.texto_SeguimientoIncidencia." , ex );
	    	
	    }	    
	    
	    return Result;
    	
    }
    
    /**
     * Text of the incident's current state. From DB version 4.4, an incident with a state group is
     * resolved through the group. Otherwise, or when no grouped row is found, the per-type state
     * table is used.
     */
    public String texto_EstadoSeguimientoIncd( String Serie , int Numero ) {
    	
    	String Result = "";
    	
    	if ( Numero <= 0  ) {
			
			return Result;
		
		}
			    	
	    try {
	    	
	    	String mSerie = String.valueOf(Serie).replace( "'", "''");
	    		    	
	    	// If this query finds no row, execution falls through to the per-type query below.
	    	if ( _app.DBVersion() >= 4.4 ) {
	    		
	    		String mSql = " SELECT ";
	    		
	    		mSql += "I.CodigoEstado";
	    		mSql += ", I.GrupoEstados";
	    		
	    		mSql += ", I.TipoIncidencia";
	    		
	    		mSql += " FROM Incidencias AS ";
	    		mSql += "I ";
							    	
		    	mSql += " WHERE I.Serie = ";
		    	mSql += "'" ;
		    	mSql += mSerie + "' AND I.Numero = ";
		    	mSql += String.valueOf(Numero) ;	    		
	    	
		    	mSql += "\tAND I.GrupoEstados > " ;
	    		mSql += String.valueOf(0) + " ";
	    	
	    		rowTable resul =  _app.dbHelp().ExecuteDataRow( mSql );
    			
	    		if (  resul!= null ) {									
	    			
	    			int intestado = resul.getInt( "CodigoEstado" );
	    			int intgrupo = resul.getInt( "GrupoEstados" );
	    			
	    			int inttipo = resul.getInt( "TipoIncidencia" );
	    			
	    			return texto_EstadoIncidencia ( inttipo , intestado , intgrupo );
	    			
	    		}
	    		
	    	}
    		
    		String mSql = " SELECT E.Estado ";
    		mSql += " FROM Incidencias AS ";
    		mSql += "I ";
    		
			mSql += " INNER JOIN TiposIncidencias_Estados AS ";
        	mSql += "E ";
        	
        	mSql += " \tON I.TipoIncidencia" ;
    	    mSql += " = E.CodigoTipoIncidencia";
    	    mSql += " AND E.CodigoEstado = ";
    	    mSql += "I.CodigoEstado";
    	    mSql += " ";
	    	    	
	    	mSql += " WHERE I.Serie = ";
	    	mSql += "'" ;
	    	mSql += mSerie + "' AND I.Numero = ";
	    	mSql += String.valueOf(Numero) ;
    		
			String resul =  _app.dbHelp().ExecuteScalar_String( mSql );
			
			if (  resul!= null ) { 
				
				Result = resul;
				
			}
			
	    } catch( Exception a ) {
	    	
	    	_app.Log().LogError( "Error dbFunctions.texto_EstadoSeguimientoIncd." , a );
	    	
	    }

    	return Result;    	
    	
    }
    
    /**
     * Like the two-argument version, but names the given codigoEstado instead of the incident's
     * current one.
     */
    public String texto_EstadoSeguimientoIncd( String Serie , int Numero , int codigoEstado ) {
    	
    	String Result = "";
    	

    	if ( Numero <= 0  ) {
			
			return Result;
		}
    	
    	if ( codigoEstado <= 0 ){
    		
    		 return Result;
    	}

    			    	
	    try {
    		
    		String mSql = "";
    		
    		String mSerie = String.valueOf(Serie).replace( "'", "''");
    		    		
    		// En la versión 4.4 se añaden los grupos de estados.
    		
    		if ( _app.DBVersion() >= 4.4 ) {
    			
    			mSql = " SELECT ";
    			mSql += "GrupoEstados";
    			mSql += " FROM Incidencias AS I";
    			mSql += " WHERE GrupoEstados > ";
    			mSql += String.valueOf(0) ;
    			mSql += "  AND I.Serie = ";
    			mSql += "'" + mSerie + "'" + " AND I.Numero = ";
    			mSql += String.valueOf(Numero) ;    			    			

    			//Estados de grupo
    			Integer resulEstGr =  _app.dbHelp().ExecuteScalar_Int( mSql );
    			
    			// Once the incident has a group, the group's answer is final. An empty result is
    			// returned without trying the per-type table.
    			if (  resulEstGr!= null ) { 
    				
    				int mEstGrupos = resulEstGr;
    				
    				String pSql = "";
    				
    				pSql = " SELECT ";
    				
    				pSql += "Estado";
		    		pSql += " FROM GruposEstados_Estados ";
		    		pSql += " WHERE CodigoGrupo";
		    		pSql += " = " + String.valueOf(  mEstGrupos);
		    		pSql += " \tAND CodigoEstado";
		    		pSql += " = " + String.valueOf(  codigoEstado);
		    		
		    		//Obtenemos el estado del grupo.
		    		
		    		String mEstado =  _app.dbHelp().ExecuteScalar_String( pSql );
		    		
					if (  mEstado!= null ) { 
						
						Result = mEstado ;
						
					}	   
		    	
	    			return Result ;
	    		
	    			}
	    											
    			} 
    			
    		mSql = " SELECT  E.Estado ";
    		mSql += " FROM Incidencias AS ";
    		mSql += "I ";
    		
			mSql += " INNER JOIN TiposIncidencias_Estados AS";
        	mSql += " ";
        	mSql += "E ";
        	
        	mSql += " \tON I.TipoIncidencia" ;
    	    mSql += " = E.CodigoTipoIncidencia";
    	    mSql += " AND E.CodigoEstado = ";        	    
    	    mSql += String.valueOf( codigoEstado );
	    	
	    	mSql += " WHERE I.Serie = ";
	    	mSql += "'" ;
	    	mSql += mSerie + "' AND I.Numero = ";
	    	mSql += String.valueOf(Numero) ;
	    	    		
			String resul =  _app.dbHelp().ExecuteScalar_String( mSql );
			
			if (  resul!= null ) { 
				
				Result = resul;
				
			}
			
	    } catch( Exception a ) {
	    	
	    	_app.Log().LogError( "Error dbFunctions.texto_EstadoSeguimientoIncd." , a );
	    	
	    }

    	return Result;    	
    	
    }
    
    /**
     * Needs a type or a group, plus a state above 0. The group wins when both are given.
     */
    public String texto_EstadoIncidencia( int codigoTipo  , int codigoEstado , int codigoGrupo ) {
    	
    	String  Result = "";

    	
	    if ( codigoTipo <= 0  && codigoGrupo <= 0  ) {			
			
			return Result;		
		}   	
    	
    	
    	if ( codigoEstado <= 0  ) {
			
			return Result;
		
		}
	    
	    try {
	    	
	    	String Sql = "";
	    	
	    	if ( codigoGrupo > 0 ) {
	    		
	    		Sql = " SELECT G.Estado";
	    		Sql += " FROM GruposEstados_Estados AS G ";
	    		Sql += " WHERE G.CodigoGrupo = ";
	    		Sql += String.valueOf( codigoGrupo );
	    		Sql += " \tAND G.CodigoEstado = ";
	    		Sql += String.valueOf( codigoEstado );
	    		
	    	} else {
	    	
		    	Sql = " SELECT E.Estado ";
		    	Sql += " FROM TiposIncidencias_Estados AS E ";
		    	Sql += " WHERE E.CodigoTipoIncidencia = ";
		    	Sql += String.valueOf( codigoTipo );
		    	Sql += " AND E.CodigoEstado = ";
		    	Sql += String.valueOf( codigoEstado );
		    	
	    	}
	    	
	    	String resul =  _app.dbHelp().ExecuteScalar_String( Sql );
	    	
	    	if (  resul!= null ) { 
				
				Result = resul ;
				
			}
	    					    
	    } catch( Exception a ) {
	    	
	    	_app.Log().LogError( "Error dbFunctions.texto_EstadoIncidencia." , a );
	    	
	    }
	    
	    
	    return Result;
    	
    }
    
    /**
     * A group state counts as closing when its Tipo is 1 or 2. A type state counts as closing when
     * its Cierre is 1.
     */
    public boolean es_EstadoIncidenciaCierre( int codigoTipo  , int codigoEstado , int codigoGrupo ) {
    	
    	boolean  Result = false;

    	
	    if ( codigoTipo <= 0  && codigoGrupo <= 0  ) {			
			
			return Result;		
		}   	
    	
    	
    	if ( codigoEstado <= 0  ) {
			
			return Result;
		
		}
	    
	    try {
	    	
	    	// En la versión 4.4 se añaden los grupos de estados.
			
	    	if ( codigoGrupo > 0 ) {
	    	
		    	String pSql = "";
		    	
		    	pSql = " SELECT ";
		    	
		    	pSql += "Tipo";
	    		pSql += " FROM GruposEstados_Estados";
	    		pSql += " WHERE Tipo";
	    		pSql += " > " + String.valueOf(0) + " ";
	    		pSql += " AND CodigoGrupo";
	    		pSql += " = " + String.valueOf(  codigoGrupo);
	    		pSql += " AND CodigoEstado";
	    		pSql += " = " + String.valueOf(  codigoEstado);			    		    		  
	    		
	    		Integer resul =  _app.dbHelp().ExecuteScalar_Int( pSql );
		    	
		    	if (  resul!= null ) { 
					
		    		int estadoGrupo = resul ;
					
		    		if ( (estadoGrupo == 2) || estadoGrupo == 1 ) {
			   				    			
		    			Result = true;
		    			
		    		}
				}
		    	
	    	} else {
		    	
		    	String Sql = "";
		    	
		    	Sql = " SELECT E.Cierre ";
		    	Sql += " FROM TiposIncidencias_Estados AS E ";
		    	
		    	Sql += " WHERE E.CodigoTipoIncidencia = ";
		    	Sql += String.valueOf( codigoTipo );
		    	Sql += " AND E.CodigoEstado = ";
		    	Sql += String.valueOf( codigoEstado );
		    	
		    	Sql += "\tAND Cierre = " ;
	    		Sql += String.valueOf( 1 ) + " ";
		    	
		    	Integer resul =  _app.dbHelp().ExecuteScalar_Int( Sql );
		    	
		    	// The SQL already requires Cierre = 1, so any returned row means closing.
		    	if (  resul!= null ) { 
					
					Result = true;
				    				 
				}
		    	
	    	}
	    					    
	    } catch( Exception a ) {
	    	
	    	_app.Log().LogError( "Error dbFunctions.es_EstadoIncidenciaCierre." , a );
	    	
	    }

    	
    	return Result;
    }
    
    /**
     * State 1 is treated as pending without a query. Otherwise the state must have Tipo 3, in the
     * group table when a group is given or else in the service-type table.
     */
    public boolean es_EstadoServicioPendiente( int codigoTipo  , int codigoEstado , int codigoGrupo ) {
    	
    	boolean  Result = false;    	
    	
		if ( codigoTipo <= 0  && codigoGrupo <= 0  ) {
			
			return Result;
		
		}
		
		if ( codigoEstado <= 0 ) {
			
			return Result;
			
		}
		
		if ( codigoEstado ==  1 ) {
			
			return true;
			
		}
		
	    
	    try {
	    	
	    	String Sql = "";
	    	
	    	Integer resul = null ;
	    	
	    	if ( codigoGrupo > 0 ) {
	    		
		    	Sql = " SELECT Tipo";
		    	Sql += " FROM GruposEstados_Estados";
		    	Sql += " WHERE Tipo > 0 ";
		    	Sql += " AND CodigoGrupo = ";
		    	Sql += String.valueOf( codigoGrupo );
		    	Sql += " AND CodigoEstado = ";
		    	Sql += String.valueOf( codigoEstado );
		    	
		    	resul =  _app.dbHelp().ExecuteScalar_Int( Sql );
		    	
				if (  resul!= null ) { 
					
					int mTipoEstado = resul ;
					
					if ( mTipoEstado == 3 ) {
		   				    			
						Result = true;
						
					}
					
				}
	    		
	    	} else {		    	
		    	
		    	Sql = " SELECT E.Tipo ";
		    	Sql += " FROM TiposServicios_Estados AS E ";
		    	Sql += " WHERE E.CodigoTipoServicio = ";
		    	Sql += String.valueOf( codigoTipo );
		    	Sql += " AND E.CodigoEstado = ";
		    	Sql += String.valueOf( codigoEstado );
		    	
		    	Sql += "\tAND Tipo = " ;
	    		Sql += String.valueOf( 3 ) + " ";
		    	
				resul =  _app.dbHelp().ExecuteScalar_Int( Sql );	    		
				
				if (  resul!= null ) { 
					
					Result = true;
					
				}
	    		
	    	}
					    
	    } catch( Exception a ) {
	    	
	    	_app.Log().LogError( "Error dbFunctions.es_EstadoServicioPendiente." , a );
	    	
	    }

    	
    	return Result;
    }
    
    /**
     * Returns a comma-separated list of state codes that always starts with "0,3". Codes whose
     * Tipo is 0 or 3 for the group, or else for the service type, are appended. For example,
     * returned codes 5 and 8 give "0,3,5,8".
     */
    public String estadosServicioPendiente( int codigoTipo , int codigoGrupo ) {
    	
    	String Result = "0,3";    	
    	    	
    	try {

	    	if ( codigoTipo <= 0 && codigoGrupo <= 0 ) {
	    		
	    		return Result;
	    		
	    	} 
		
	    	String mSql = "";	    	
	    		    	
	    	mSql = " SELECT CodigoEstado ";
    		mSql += " FROM ";
    		
	    	if ( codigoGrupo > 0 ) {
	    			    		
	    		mSql += "GruposEstados_Estados ";
	    		
	    		mSql += " WHERE ";
				
				mSql += "Tipo IN";				
				mSql += " ( " ;				
				mSql += "0, 3" ;				
				mSql += " ) ";
				
				mSql += "AND " ;
				mSql += "CodigoGrupo = ";
				mSql += String.valueOf( codigoGrupo );
				mSql += " ";	    			
	    		
	    	} else {
	    		
	    		mSql += "TiposServicios_Estados ";		    					    			
	    		
	    		mSql += " WHERE ";
				
				mSql += "Tipo IN";
				mSql += " ( " ;				
				mSql += "0, 3" ;		
				mSql += " ) AND ";
				
				mSql += "CodigoTipoServicio";				
				mSql += " = " + String.valueOf( codigoTipo );
				
				mSql += " ";
	    		
	    	}	    		
    		
    		String[][] lista = _app.dbHelp().ExecuteDataTable(mSql) ;
    		
    		if ( lista != null ) {
    	    	
    			// The loop starts at index 1, so row 0 of the returned table is not appended.
    			for ( int i=1; i < lista.length; i++ )
				{
    	    		
    	    		// A value that is not numeric throws here. The error is logged and the codes
    	    		// appended so far are returned.
    	    		int ElEstado = Integer.valueOf( lista[i][0] ) ;
    	    		
    	    		Result += ",";
    	    		
    	    		Result += String.valueOf( ElEstado );
    	    		
    	    	}	
    		
    		}
    	
	    } catch( Exception a ) {
	    		
	    	_app.Log().LogError( "Error dbFunctions.estadosServicioPendiente." , a );
	    	
	    }
    	
    	return Result;
    }
}
