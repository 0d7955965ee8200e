package com.brarora.androidapp.fooddiary.domain.usecase.date
